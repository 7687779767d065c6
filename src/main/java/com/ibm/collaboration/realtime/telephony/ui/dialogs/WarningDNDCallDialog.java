/*
 * Warns, during a call invite, that some invitees are in do-not-disturb state, listing them in a
 * scrolling read-only text box. Its three buttons report back to the owning TelephonyInviteDialog:
 * Proceed With Call only closes this dialog, Cancel stops the invite, and Return to Invite stops
 * the invite and also calls keepInviteOpen.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class WarningDNDCallDialog extends Dialog {

	/**
	 * Owner of the invite; supplies the caller list and receives the stop and keep-open requests.
	 */
	private final TelephonyInviteDialog inviteDialog;

	protected WarningDNDCallDialog(Shell parentShell,
	  TelephonyInviteDialog inviteDialog) {
		super(parentShell);
		this.inviteDialog = inviteDialog;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		TelephonyUtil.createTopBlackCompositeForPopUpDialogs(parent,
		  Messages.cannot_call_title);
		Composite composite = (Composite) super.createDialogArea(parent);
		// The parent gets the popup color too, and the composite copies it, so the area around the
		// message matches.
		parent.setBackground(ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		composite.setBackground(parent.getBackground());
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 15;
		gridLayout.numColumns = 1;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label = new Label(composite, SWT.NULL);
		if (label != null) {
			label.setText(Messages.donot_disturb_msg);
		}
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Text Message
		Text text = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP
		  | SWT.V_SCROLL | SWT.BORDER);
		text.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		// A null list leaves the box empty.
		if (inviteDialog.getListOfDNDCallers() != null) {
			text.setText(inviteDialog.getListOfDNDCallers());
		}

		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 100;
		data.heightHint = 80;
		text.setLayoutData(data);

		composite.pack();
		composite.layout();
		parent.redraw();
		parent.getShell().redraw();
		return composite;
	}

	/**
	 * The superclass runs first and already closes the dialog for OK and Cancel, so those handlers
	 * run after the window is closed; the Return to Invite id has no superclass handling. Any
	 * other id is treated as Proceed.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
		switch (buttonId) {
			case IDialogConstants.OK_ID : {
				handleProceedPressed();
				break;
			}
			case IDialogConstants.CANCEL_ID : {
				handleCancelPressed();
				break;
			}
			// id of the "Return to Invite" button
			case IDialogConstants.BACK_ID : {
				handleReturnPressed();
				break;
			}
			default : {
				handleProceedPressed();
				break;
			}
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK and CANCEL are the Window constants matching OK_ID and CANCEL_ID, so buttonPressed
		// routes them to the proceed and cancel handlers.
		createButton(parent, OK, "Proceed With Call", true);
		createButton(parent, IDialogConstants.BACK_ID, "Return to Invite", true);
		createButton(parent, CANCEL, Messages.cancel, true);
	}

	private void handleCancelPressed() {
		inviteDialog.stopCallInvite();
		close();
	}

	/**
	 * Proceeding leaves the invite dialog untouched.
	 */
	private void handleProceedPressed() {
		close();
	}

	private void handleReturnPressed() {
		inviteDialog.stopCallInvite();
		inviteDialog.keepInviteOpen();
		close();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.ibm_sametime);
		Image iconImage = ImageUtils
		  .getImage("images/oneUI/ST9_window_title_sametime.png");
		shell.setImage(iconImage);
	}
}
