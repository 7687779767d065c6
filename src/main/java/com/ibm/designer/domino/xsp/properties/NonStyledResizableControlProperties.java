/*
 * Resizable control whose height and width are not written to the style tag.
 */
package com.ibm.designer.domino.xsp.properties;

public class NonStyledResizableControlProperties extends ResizableControlProperties {
     
	@Override
	public boolean usesStyleTagForHeightAndWidth() {
		return false;
	}
}
