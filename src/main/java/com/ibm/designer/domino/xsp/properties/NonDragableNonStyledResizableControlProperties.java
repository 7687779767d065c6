/*
 * Resizable, non-draggable control that keeps height and width out of the style tag.
 */
package com.ibm.designer.domino.xsp.properties;

public class NonDragableNonStyledResizableControlProperties extends NonDragableResizableControlProperties {
     
	@Override
	public boolean usesStyleTagForHeightAndWidth() {
		return false;
	}
}
