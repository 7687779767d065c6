package com.ibm.commons.swt.controls.custom;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * A Table with an id kept in its data.
 */
public class CustomTable extends Table implements ICustomControl {

	public CustomTable(Composite parent, int style, String id) {
		super(parent, style);
		// Kept under ICustomControl's ID key and read back by getCustomId.
		setData(ID, id);
	}

	public String getCustomId() {
		return (String) getData(ID);
	}

	/** Makes the control as high as the given number of lines of text. */
	public void setRows(int rows) {
		Object ld = getLayoutData();
		// Only a GridData is changed; any other layout data leaves the height alone.
		if (ld instanceof org.eclipse.swt.layout.GridData) {
			// The line height comes from the font, e.g. 5 rows of 15 pixels give 75; the GC is
			// disposed even on failure.
			org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(this);
			try {
				((org.eclipse.swt.layout.GridData) ld).heightHint = gc.getFontMetrics().getHeight() * rows;
			} finally {
				gc.dispose();
			}
		}
	}

	/**
	 * SWT refuses subclasses unless checkSubclass is overridden.
	 */
	@Override
	protected void checkSubclass() {
	}
}
