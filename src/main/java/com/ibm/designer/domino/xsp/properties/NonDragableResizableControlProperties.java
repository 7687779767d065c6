/*
 * Resizable control properties that forbid dragging the control.
 */
package com.ibm.designer.domino.xsp.properties;

public class NonDragableResizableControlProperties extends ResizableControlProperties {
     
	@Override
	public boolean isDragAllowed() {		
		return false;	
	}	
}
