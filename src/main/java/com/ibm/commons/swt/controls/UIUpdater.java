package com.ibm.commons.swt.controls;

/**
 * What a window does to bring its controls in line with its state once the input changed (check
 * the input, enable buttons, move the focus).
 */
public abstract class UIUpdater {

	/**
	 * Subclasses bring every control in line with the current state.
	 */
	public abstract void updateControls();
}
