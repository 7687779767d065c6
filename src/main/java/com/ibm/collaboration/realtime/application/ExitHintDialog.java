/*
 * A JFace dialog that shows an information icon beside the exit hint text, with OK labelled as
 * abort-and-exit and Cancel labelled as continue-install.
 */
package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.application.strings.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ExitHintDialog extends Dialog {
	
	public ExitHintDialog(Shell shell) {
		super(shell);
	}

	/**
	 * Assigned in createDialogArea, so it stays null until the dialog contents have been created.
	 */
	private CLabel msgLabel;
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		RowLayout layout = new RowLayout();
		layout.marginHeight = 10;
		layout.marginLeft = 10;
		// The 200-pixel right margin widens the dialog beyond the label's own width.
		layout.marginRight = 200;
		layout.pack = true;
		composite.setLayout(layout);
		
		msgLabel = new CLabel(composite, SWT.NONE);
		msgLabel.setImage(Display.getDefault().getSystemImage(SWT.ICON_INFORMATION));
		msgLabel.setText(Messages.exitHintMessage);
		
		return composite;	
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
	    // OK is the default button, so Enter chooses abort and exit. The caller reads OK or CANCEL
	    // from the dialog's return code.
	    createButton(parent, OK, Messages.abortAndExitButton, true);
	    createButton(parent, CANCEL, Messages.continueInstallButton, false);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// super.configureShell runs first so that the base dialog setup is in place before the
		// title is set.
		shell.setText(Messages.exitHintTitle);
	} 

}
