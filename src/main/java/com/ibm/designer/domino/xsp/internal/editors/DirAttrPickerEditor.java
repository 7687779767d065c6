/*
 * Supplies the two text-direction values, "ltr" and "rtl", as a combo whose entries show localized
 * labels.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.iloader.node.lookups.api.StringLookup;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.swt.widgets.Control;

public class DirAttrPickerEditor extends GenericComboPickerEditor {

	public DirAttrPickerEditor() {
		this(null);
	}

	public DirAttrPickerEditor(String id) {
	}
	
	protected String[] getComboValues(){
		return new String[]{"ltr","rtl"};
		}
	
	/**
	 * Labels pair with getComboValues by index, so both arrays must keep the same order and
	 * length.
	 */
	protected String[] getComboLabels(){
		return new String[]{ResourceHandler.getString("DirAttrPickerEditor.Lefttoright"),ResourceHandler.getString("DirAttrPickerEditor.Righttoleft")};
		}
	
	@Override
	protected void hookLookup(IDominoDesignerProject project, Control control) {
	  setLookup(control, new StringLookup(getComboValues(),getComboLabels()));
	}

}
