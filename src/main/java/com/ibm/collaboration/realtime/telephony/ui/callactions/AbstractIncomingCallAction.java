package com.ibm.collaboration.realtime.telephony.ui.callactions;

import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.TelephonyInviteDialog;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.extension.MenuEnabledCallAction;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * A button of the incoming-call window (answer, decline, close ...), with a drop-down menu of
 * its options.
 */
public abstract class AbstractIncomingCallAction extends MenuEnabledCallAction {

	public AbstractIncomingCallAction() {
		// DROP_DOWN gives the button the arrow that opens its options menu.
		super(SWT.DROP_DOWN);
	}

	/** Whether the call of the window was missed (the caller hung up before it was answered). */
	protected boolean isMissedCall() {
		// A control that is not a call window counts as not missed.
		return getControl() instanceof ICallWindow && ((ICallWindow) getControl()).isMissedCall();
	}

	/** Stops the ringing of the window's incoming call. */
	protected void stopSoundAlert() {
		if (getControl() instanceof ICallWindow) {
			TelephonyUIPlugin.getDefault().stopIncomingRing(((ICallWindow) getControl()).getCallID());
		}
	}

	/** Whether the user has a voicemail device that calls can be sent to. */
	protected boolean hasVoicemailDevice() {
		return EndpointManager.getVoicemailEndpoint() != null;
	}

	/** Diverts the incoming call to the user's voicemail. */
	protected void sendToVoiceMail() {
		IncomingCallEvent event = getIncomingCallEvent();
		// Does nothing without an incoming-call event or a call window.
		if (event != null && getControl() instanceof ICallWindow) {
			TelephonyUtil.divertToVoicemail(((ICallWindow) getControl()).getCallID(), event, (ICallWindow) getControl());
		}
	}

	/** Asks for the person or number to forward the incoming call to, and forwards it. */
	protected void forwardCall() {
		IncomingCallEvent event = getIncomingCallEvent();
		// Without an incoming-call event no dialog opens.
		if (event != null) {
			TelephonyInviteDialog dialog = new TelephonyInviteDialog(getControlShell(), SWT.NONE, event.getCallId(), Messages.forward_call);
			dialog.setTransferCall(true);
			dialog.open();
		}
	}

	/** The number of options the drop-down menu would show now. */
	protected int getMenuItemCount() {
		// Makes widgets, so it must run on the UI thread; the menu is filled only to count its
		// items, and disposing the shell in finally disposes the menu too, even when addMenuItems
		// throws.
		Shell shell = new Shell(Display.getDefault());
		try {
			Menu menu = new Menu(shell, SWT.POP_UP);
			addMenuItems(menu);
			return menu.getItemCount();
		} finally {
			shell.dispose();
		}
	}
}
