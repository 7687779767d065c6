package com.ibm.commons.swt.controls.custom;

import org.eclipse.swt.widgets.Composite;

/**
 * A Composite with an id kept in its data.
 */
public class CustomComposite extends Composite implements ICustomControl {

	public CustomComposite(Composite parent, int style, String id) {
		super(parent, style);
		// Kept under ICustomControl's ID key and read back by getCustomId.
		setData(ID, id);
	}

	public String getCustomId() {
		return (String) getData(ID);
	}

	/**
	 * Empty override, so the SWT subclass check never refuses this class.
	 */
	@Override
	protected void checkSubclass() {
	}
}
