package com.ibm.designer.domino.xsp.internal.css;

import com.ibm.commons.swt.controls.IToolTipProvider;
import com.ibm.designer.domino.xsp.util.StyleClass;

/** 
 * When populating the dropdown we provide the path on the style sheet node
 * and the content for the style class.
 *
 *
 */
public class StyleSheetToolTipProvider implements IToolTipProvider {

	/**
	 * Sheets show their path and classes their rule content; any other row has no tooltip.
	 */
	public String getToolTipText(Object element) {
		if(element instanceof StyleSheetElement){
			return ((StyleSheetElement)element).getPath();
		}
		if(element instanceof StyleClass){
			return ((StyleClass)element).getContent();
		}
		return null;
	}

	
}
