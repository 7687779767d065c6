package com.ibm.designer.domino.xsp.properties;

/**
 * Properties for a resizable control where can edit the 'value' attribute directly on the control
 * 
 */

public class DirectEditValueResizableControlProperties extends ResizableControlProperties {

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
