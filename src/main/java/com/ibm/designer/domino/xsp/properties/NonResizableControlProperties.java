package com.ibm.designer.domino.xsp.properties;

/**
 * Default properties for a non resizable control
 * 
 */

public class NonResizableControlProperties extends DefaultControlProperties {

	/**
	 * Repeats the inherited false values, so this type still declares no height or width.
	 */
	@Override
	public boolean hasHeight() {
		return false;
	}

	@Override
	public boolean hasWidth() {
		return false;
	}

}
