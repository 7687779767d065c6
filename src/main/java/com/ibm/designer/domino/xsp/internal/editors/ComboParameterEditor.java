/*
 * Combo picker whose entries come from the editor's parameter string, split into label and value
 * pairs.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.iloader.node.lookups.api.StringLookup;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.swt.widgets.Control;

public class ComboParameterEditor extends GenericComboPickerEditor {
	  	private String parameter= null;
		
		public ComboParameterEditor(){
			
		}
		
		public ComboParameterEditor(String parameter){
			this.parameter=parameter;
		}
		
		protected void hookLookup(IDominoDesignerProject project,Control comboControl){
			// With no parameter no lookup is installed.
			if (parameter==null){
				return;
			}
			
			// Entries split on line breaks; commas split too only when the parameter has no line
			// break. Example: "Yes|1,No|0" gives labels Yes, No and values 1, 0, while "a,b\nc"
			// gives entries a,b and c.
			String delimitter="\r\n";
			if (parameter.indexOf(',') >= 0 && parameter.indexOf('\n') < 0 && parameter.indexOf('\r') < 0){
					delimitter=",\r\n";
			}
			ArrayList labels = new ArrayList();
			ArrayList values = new ArrayList();
				
			for(StringTokenizer st=new StringTokenizer(parameter,delimitter);st.hasMoreTokens();){
				String ns = st.nextToken();
				// Trimming applies to the whole entry, not to each side of the bar, and empty
				// entries are skipped.
				ns=ns.trim();
				if(StringUtil.isNotEmpty(ns)){
				// Only the first bar splits; without one the entry serves as both label and value.
				int index=ns.indexOf('|');
				if(index>=0){
				labels.add(ns.substring(0,index));	
				values.add(ns.substring(index+1));
				}else{
				labels.add(ns);	
				values.add(ns);
				}
				}
			}
			
			String[] labelVals = (String[]) labels.toArray(new String[labels.size()]);
		  	String[] valueVals = (String[]) values.toArray(new String[values.size()]);
		  	
		  	setLookup(comboControl,new StringLookup(labelVals,valueVals));
		}

	}
