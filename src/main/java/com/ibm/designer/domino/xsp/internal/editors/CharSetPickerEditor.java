/*
 * Combo picker offering a fixed list of five character set names; its constructors ignore their
 * arguments.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.iloader.node.lookups.api.StringLookup;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CharSetPickerEditor extends GenericComboPickerEditor{
	public CharSetPickerEditor(){
		
	}
	
	public CharSetPickerEditor(String parameter){
		
	}
	
	public CharSetPickerEditor(Composite parent,int style){
		
	}
	
	 protected String[] getComboValues(){
		// Each entry is offered exactly as the value.
		String[] charSetValues = new String[]{"ISO-8859-1","ISO-8859-5","UTF-8","EUC-JP","SHIFT_JIS"};	
		
		return charSetValues;
	}

	 /**
	  * Installs a StringLookup over a freshly built array on each call; the project argument plays
	  * no part in the list.
	  */
	 protected void hookLookup(IDominoDesignerProject project, Control comboControl){
		 setLookup(comboControl,new StringLookup(getComboValues()));
	}

}
