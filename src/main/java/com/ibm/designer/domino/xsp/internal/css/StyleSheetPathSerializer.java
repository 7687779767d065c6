package com.ibm.designer.domino.xsp.internal.css;

import com.ibm.commons.swt.controls.CTreeCombo;
import com.ibm.designer.domino.xsp.util.StyleClass;

/**
 * When populating the dropdown for the styleClass we want the style class name displayed
 * In this case we are returning the full Name so hardcoding this here
 *
 *
 */
public class StyleSheetPathSerializer implements CTreeCombo.IPathSerializer {

	/**
	 * The value displayed is the full name for the style
	 */
	public String getValue(Object element) {
		// Only style classes produce a value; style sheet and root rows yield null, so they
		// serialize to nothing.
		if(element instanceof StyleClass){
			return ((StyleClass)element).getFullName();
		}
		return null;
	}
	
	
}
