/*
 * Shows a warning about leaving a call under a black title banner, with a leave button and Cancel.
 * Pressing either button stores that button's ID as the return code and closes the dialog. The
 * code that opened the dialog can then compare the result of open() with LEAVE_CALL_ID (12) or
 * IDialogConstants.CANCEL_ID.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class LeaveCallWarningDialog extends Dialog {

	/**
	 * Public, so callers can compare it with the dialog's return code.
	 */
	public final static int LEAVE_CALL_ID = 12;

	public LeaveCallWarningDialog(Shell theParentShell) {
		super(theParentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.ibm_sametime);
		newShell.setImage(ImageUtils.getImage("images/oneUI/ST9_window_title_sametime.png"));
	}

	@Override
	protected Control createDialogArea(Composite theParent) {
		// Black title banner
		TelephonyUtil.createTopBlackCompositeForPopUpDialogs(theParent, Messages.leave_call_title, 40);
		// Composite for holding pop-up dialog

		Composite composite = (Composite) super.createDialogArea(theParent);
		// The background comes from the shared color cache, and the label below copies it so it
		// matches the pop-up colour.
		composite.setBackground(ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR")); //$NON-NLS-1$
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		composite.setLayout(gridLayout);

		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridData.horizontalSpan = 1;
		// A height hint of 50 reserves vertical room for the wrapped message.
		gridData.heightHint = 50;

		Label label = new Label(composite, SWT.WRAP);
		label.setText(Messages.error_message_leave_call_meeting);
		label.setBackground(composite.getBackground());
		label.setLayoutData(gridData);
		return dialogArea;
	}

	@Override
	protected void createButtonsForButtonBar(Composite theParent) {
		createButton(theParent, LEAVE_CALL_ID, Messages.tooltip_leave_call, true);
		createButton(theParent, IDialogConstants.CANCEL_ID,	Messages.cancel, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Any button ID, including CANCEL_ID, becomes the return code unchanged.
		int returnCode = buttonId;
		setReturnCode(returnCode);
		close();

	}

	/**
	 * Overridden only to make setReturnCode public; JFace declares it protected, so without this
	 * override code outside the dialog could not set it.
	 */
	@Override
	public void setReturnCode(int returnCode) {
		super.setReturnCode(returnCode);
	}
}
