package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.telephony.ui.widgets.IncomingCallActions;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The call window's action bar when the call-controls prototype is switched off: the same
 * buttons, tool bars and incoming-call handling as {@link CallActionBarPrototype}; a ringing call
 * also gets the buttons that answer it on the phone it rings at or on the computer, "Decline" and
 * the incoming-call actions.
 */
public class CallActionBar extends CallActionBarPrototype {

	private CallButton _phoneButton;
	private CallButton _computerButton;
	private CallButton _declineButton;

	public CallActionBar(ICallWindow callWnd, Composite parent, int style) {
		super(callWnd, parent, style);
	}

	protected void createContents(Composite parent) {
		super.createContents(parent);
		// Only a ringing or missed call gets the extra buttons; other calls keep the prototype's
		// bar.
		if (!_callWindow.isIncomingCall() && !_callWindow.isMissedCall())
			return;
		Composite buttons = new Composite(parent, SWT.NONE);
		buttons.setBackground(parent.getBackground());
		buttons.setLayout(new RowLayout(SWT.HORIZONTAL));
		// A missed call gets no answer buttons, only the incoming-call actions.
		if (!_callWindow.isMissedCall())
			createAnswerButtons(buttons);
		// the incoming-call actions: the decline options (chat, voicemail, forward), or "close" once the call is missed
		_incomingCallActions = new IncomingCallActions(buttons, _callWindow);
	}

	private void createAnswerButtons(Composite buttons) {
		EndpointDescriptor phone = EndpointManager.getFirstEndpoint(_callWindow.getIncomingCallEvent());
		// When the call rings at no phone, or at the computer, the first telephone endpoint is
		// offered instead.
		if (phone == null || phone.isComputer())
			phone = EndpointManager.getFirstTelephoneEndpoint();
		// With neither endpoint only Decline is made, and the matching getters return null.
		if (phone != null)
			_phoneButton = createButton(buttons, "images/Click_to_Call_18x18.png", phone.getLabel(), phone); //$NON-NLS-1$
		EndpointDescriptor computer = EndpointManager.getComputerEndpoint();
		if (computer != null)
			_computerButton = createButton(buttons, "images/CallComputer_18x18.png", Messages.computer, computer); //$NON-NLS-1$
		_declineButton = createButton(buttons, "images/EndCall_18x18.png", Messages.decline, null); //$NON-NLS-1$
	}

	/** A button that answers the call on the device, or declines it when there is none. */
	private CallButton createButton(Composite parent, String image, String text, final EndpointDescriptor device) {
		Action action = new Action(text) {
			public void run() {
				if (device != null)
					acceptIncomingCall(device);
				else
					declineIncomingCall();
			}
		};
		// Answer buttons get Messages.accept as first text and the device label as second; Decline
		// gets its own text and an empty second text.
		CallButton button = new CallButton(parent, ImageUtils.getImage(image), device == null ? text : Messages.accept, device == null ? "" : text,
				null, action, CallButton.PHONE_MODE);
		button.setLayoutData(new RowData(button.getSize())); // the size it gave itself as it painted
		return button;
	}

	/** Answers the ringing call on the device; once answered, the controls of a connected call are made. */
	public void acceptIncomingCall(EndpointDescriptor device) {
		// A call that is no longer ringing goes to the prototype's handling.
		if (_callWindow.isIncomingCall())
			_callWindow.acceptCall(device);
		else
			super.acceptIncomingCall(device);
	}

	/** Declines the ringing call: closing the window of an unanswered call rejects it (or sends it to voicemail). */
	public void declineIncomingCall() {
		_callWindow.close();
	}

	public CallButton getPhoneButton() {
		return _phoneButton;
	}

	public CallButton getComputerButton() {
		return _computerButton;
	}

	public CallButton getDeclineButton() {
		return _declineButton;
	}
}
