package com.ibm.commons.swt.data.dialog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The designer's dialogs: a titled dialog whose subclass fills the client area, checks the input
 * (validateDialog, which sets the message and the OK state) and does the work when OK is pressed.
 */
public abstract class LWPDCommonDialog extends TitleAreaDialog {

	public LWPDCommonDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	protected abstract void fillClientArea(Composite parent);

	protected String getDialogTitle() {
		return ""; //$NON-NLS-1$
	}

	/** Checks the input; the default accepts everything. */
	protected void validateDialog() {
	}

	/** Does the work of the dialog; false keeps it open. */
	protected boolean performDialogOperation(IProgressMonitor monitor) {
		return true;
	}

	protected boolean needsProgressMonitor() {
		return false;
	}

	/** Brings the controls in line with the state (after input changed). */
	public void updateControls() {
		validateDialog();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite client = new Composite(area, SWT.NONE);
		client.setLayout(new GridLayout());
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		getShell().setText(getDialogTitle());
		setTitle(getDialogTitle());
		fillClientArea(client);
		return area;
	}

	@Override
	protected Control createContents(Composite parent) {
		Control c = super.createContents(parent);
		validateDialog();
		return c;
	}

	@Override
	protected void okPressed() {
		if (performDialogOperation(new NullProgressMonitor())) {
			super.okPressed();
		}
	}

	@Override
	protected IDialogSettings getDialogBoundsSettings() {
		return super.getDialogBoundsSettings();
	}
}
