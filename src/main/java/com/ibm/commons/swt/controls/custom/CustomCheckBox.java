package com.ibm.commons.swt.controls.custom;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A Button with an id kept in its data.
 */
public class CustomCheckBox extends Button implements ICustomControl {

	public CustomCheckBox(Composite parent, int style, String id) {
		super(parent, style);
		// Kept under ICustomControl's ID key and read back by getCustomId.
		setData(ID, id);
	}

	public String getCustomId() {
		return (String) getData(ID);
	}

	/**
	 * SWT refuses subclasses unless checkSubclass is overridden.
	 */
	@Override
	protected void checkSubclass() {
	}
}
