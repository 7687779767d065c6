package com.ibm.designer.domino.xsp.properties;

/**
 * Properties for a non resizable control where can edit the 'text' attribute directly on the control
 * 
 */

public class DirectEditTextNonResizableControlProperties extends NonResizableControlProperties {

	/**
	 * Direct editing on the canvas changes the control's "text" attribute.
	 */
	@Override
	public boolean hasDirectEdit(){
		return true;
	}
	
	@Override
	public String getDirectEditAttr() {
		return "text";
	}
}
