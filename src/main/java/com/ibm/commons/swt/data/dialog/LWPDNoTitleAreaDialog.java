/*
 * A base for dialogs without a title area. createDialogArea adds a client composite with a
 * one-column grid that fills the dialog area, sets the shell text, then lets the subclass fill the
 * composite.
 */
package com.ibm.commons.swt.data.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A designer dialog without a title area: the subclass fills the client area.
 */
public abstract class LWPDNoTitleAreaDialog extends Dialog {

	public LWPDNoTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}

	protected abstract void fillClientArea(Composite parent);

	protected String getDialogTitle() {
		return ""; //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite client = new Composite(area, SWT.NONE);
		client.setLayout(new GridLayout());
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The title is read before fillClientArea runs, so it cannot depend on controls the
		// subclass creates.
		getShell().setText(getDialogTitle());
		fillClientArea(client);
		return area;
	}
}
