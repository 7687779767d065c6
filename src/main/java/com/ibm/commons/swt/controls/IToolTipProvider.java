package com.ibm.commons.swt.controls;

/**
 * The tool tip of an element shown by a control.
 */
public interface IToolTipProvider {

	/**
	 * The text of the tool tip shown for that element.
	 */
	String getToolTipText(Object element);
}
