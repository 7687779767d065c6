package com.ibm.designer.domino.xsp.properties;

/**
 * Default properties for a resizable control
 * 
 */

public class ResizableControlProperties extends DefaultControlProperties {

	/**
	 * Turns on the height and width properties that the base type leaves off.
	 */
	@Override
	public boolean hasHeight() {
		return true;
	}

	@Override
	public boolean hasWidth() {
		return true;
	}
	

}
