/*
 * Tells the user that a phone number has the wrong format. It shows a fixed message above a
 * PhoneNumberHelperLink and offers a single OK button. The dialog holds no state.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.telephony.ui.widgets.PhoneNumberHelperLink;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class NumberFormatIncorrectDialog extends Dialog {

	/**
	 * Constructor
	 *
	 * @param theParentShell
	 *            the parent Shell
	 */
	public NumberFormatIncorrectDialog(Shell theParentShell) {
		super(theParentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.incorrect_format);
		newShell.setImage(ImageUtils.getImage("images/oneUI/ST9_window_title_sametime.png"));
	}

	@Override
	protected Control createDialogArea(Composite theContainer) {
		// The parent's dialog area is reused, and its layout is replaced with a single column with
		// 10-pixel margins so the label and link stack vertically.
		Composite container = (Composite) super.createDialogArea(theContainer);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		container.setLayout(layout);
		Label topLabel = new Label(container, SWT.NONE);
		topLabel.setText(Messages.number_incorrect_format);
		// The link is created as a child of the container, so no reference to it is kept.
		new PhoneNumberHelperLink(container, SWT.NONE);

		return container;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite theParent) {
		// This override replaces the JFace one, so only OK is offered and no Cancel button is
		// created.
		createButton(theParent, IDialogConstants.OK_ID, Messages.ok, true);
	}

}
