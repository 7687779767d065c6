package com.ibm.designer.domino.xsp.properties;

/**
 * Properties for a non resizable control where can edit the 'value' attribute directly on the control
 * 
 */

public class DirectEditValueNonResizableControlProperties extends NonResizableControlProperties {

	/**
	 * Direct editing on the canvas changes the control's "value" attribute.
	 */
	@Override
	public boolean hasDirectEdit(){
		return true;
	}
	
	@Override
	public String getDirectEditAttr() {
		return "value";
	}
}
