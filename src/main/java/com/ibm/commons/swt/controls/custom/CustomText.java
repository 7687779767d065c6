package com.ibm.commons.swt.controls.custom;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A Text with an id kept in its data.
 */
public class CustomText extends Text implements ICustomControl {

	public CustomText(Composite parent, int style, String id) {
		super(parent, style);
		// Kept under ICustomControl's ID key and read back by getCustomId.
		setData(ID, id);
	}

	/** Refuses typing that the validator says can never become valid. */
	public void setValidator(final com.ibm.commons.iloader.node.validators.IValidator validator) {
		// Each call adds another verify listener, and all of them must accept the edit.
		addVerifyListener(e -> {
			String current = getText();
			// Checks the text as it would be after the edit, e.g. "ab" with "x" typed at 1 gives
			// "axb"; a null validator accepts all.
			e.doit = validator == null || validator.isBeingValid(current.substring(0, e.start) + e.text + current.substring(e.end));
		});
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
