/*
 * Combo editor whose entries are the ids that XPagesDOMUtil collects from the whole document
 * owning the edited element.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.iloader.node.lookups.api.StringLookup;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.api.util.XPagesDOMUtil;

import org.eclipse.swt.widgets.Control;
import org.w3c.dom.Element;

/**
 * A combo editor that lists all possible ids in a tree
 * 
 *
 */
public class IdPickerEditor extends GenericComboPickerEditor {	

	protected void hookLookup(IDominoDesignerProject designerProject, Control control) {
		String[] comboValues=null;
		
		Object node = getContextObject();
		// Only an Element context has an owner document to scan; any other context object leaves
		// the list null.
		if (node instanceof Element) {
			comboValues = XPagesDOMUtil.getIds(((Element)node).getOwnerDocument(), null);
		}
		
		if (comboValues != null){
			setLookup(control, new StringLookup(comboValues));
		}else{
			// When no ids were collected, an empty lookup is still installed, so the combo is
			// always given one.
			setLookup(control, new StringLookup(new String[0]));
		}
	}
	
}
