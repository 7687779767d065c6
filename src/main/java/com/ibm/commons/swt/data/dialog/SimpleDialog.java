package com.ibm.commons.swt.data.dialog;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A designer dialog that shows a default message until the input is checked.
 */
public abstract class SimpleDialog extends LWPDCommonDialog {

	public SimpleDialog(Shell parentShell) {
		super(parentShell);
	}

	public String getDefaultMessage() {
		return null;
	}

	@Override
	protected org.eclipse.swt.widgets.Control createDialogArea(Composite parent) {
		org.eclipse.swt.widgets.Control c = super.createDialogArea(parent);
		if (getDefaultMessage() != null) {
			setMessage(getDefaultMessage());
		}
		return c;
	}
}
