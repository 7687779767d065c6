/*
 * Offers three buttons for the call shown in a call window: one calls TelephonyCallHandler.endCall
 * with true, one calls it with false, and Cancel closes without ending anything. The call is
 * looked up by the window's call ID when the buttons are built, so that the first button can be
 * disabled for calls without the "leaveCall" capability. The ID is read again when a button is
 * pressed and passed to endCall. The body text comes from Messages, and nothing is read back from
 * the dialog.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class LeaveCallDialog extends Dialog {

	/**
	 * Source of the call ID. It is read each time the buttons are built or pressed, so the dialog
	 * uses whatever ID the window reports at that moment.
	 */
	private final ICallWindow _callWindow;

	/**
	 * Custom button IDs, distinct from the IDialogConstants IDs, so that buttonPressed can tell
	 * the three buttons apart.
	 */
	private static final int LEAVE_CALL_ID = 100;
	private static final int END_CALL_ID = 101;

	/**
	 * Constructor for a new LeaveCallDialog.
	 * 
	 * @param theParentShell
	 *            the parent Shell
	 * @param theCallWindow
	 *            the Call Window
	 */
	public LeaveCallDialog(Shell theParentShell, ICallWindow theCallWindow) {
		super(theParentShell);
		_callWindow = theCallWindow;
	}

	@Override
	protected Control createDialogArea(Composite theParent) {
		Composite composite = (Composite) super.createDialogArea(theParent);
		GridLayout gridLayout = new GridLayout(1, false);
		composite.setLayout(gridLayout);

		Label label = new Label(composite, SWT.WRAP);
		label.setText(Messages.moderator_leave_conf_dialog_body);
		final GridData data = new GridData(SWT.FILL, SWT.FILL, true,
														true);		
		// A width hint fixes the preferred width, so the SWT.WRAP label breaks long text into
		// lines instead of widening the dialog.
		data.widthHint = 320;	
		label.setLayoutData(data);	
		
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite theParent) {
		// Leave is the default button, and its handle is kept so it can be disabled below.
		Button button = createButton(theParent, LEAVE_CALL_ID, Messages.menu_leave_call, true);
		createButton(theParent, END_CALL_ID, Messages.end_call, false);
		createButton(theParent, IDialogConstants.CANCEL_ID,
														Messages.cancel, false);
		// If no call is found for the ID, the capability check is skipped and Leave stays enabled.
		Call call = CallHandler.getCall(_callWindow.getCallID());
		if (call != null) {
			if (!call.isCapabilitySupported("leaveCall")) {
				button.setEnabled(false);
			}
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Cancel goes through the JFace default, which sets the CANCEL return code and closes.
		if (buttonId == IDialogConstants.CANCEL_ID){
			super.buttonPressed(buttonId);
		} else if (buttonId == LEAVE_CALL_ID) {
			// The true flag selects leaving. The exception is caught and dropped, so close() runs
			// whether or not endCall throws.
			try {
				TelephonyCallHandler.endCall(_callWindow.getCallID(), true);
			}
			catch (TelephonyServiceException tse) {
			}
			close();
		} else if (buttonId == END_CALL_ID) {
			try {
				// Same as leaving, but false is passed to endCall.
				TelephonyCallHandler.endCall(_callWindow.getCallID(), false);
			}
			catch (TelephonyServiceException tse) {
			}
			close();
		}

	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.moderator_leave_conf_dialog_title);
		newShell.setImage(ImageUtils.getImage("images/oneUI/ST9_window_title_sametime.png"));
	}

}
