package com.ibm.collaboration.realtime.telephony.softphone.util;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.util.Properties;

/**
 * Sends a conference call's passcode as DTMF digits once the call it was made for is ready, then
 * stops listening. The passcode is the "Passcode" property of the call options; with none, the
 * listener only removes itself when the call ends.
 */
public class PassCodeListener implements CallListener {
	private final String _callId;
	private final String _passcode;

	public PassCodeListener(String callId, CallOptions options) {
		_callId = callId;
		Properties props = options != null ? options.getProperties() : null;
		_passcode = props != null ? props.getProperty("Passcode") : null; //$NON-NLS-1$
	}

	public void processCallEvent(CallEvent event) throws TelephonyServiceException {
		// Events for other calls are ignored. With a null call id the listener never acts, not
		// even to remove itself.
		if (_callId == null || !_callId.equals(event.getCallId()))
			return;
		String type = event.getEventType();
		if ("callReady".equals(type) || "callBeginAudio".equals(type)) { //$NON-NLS-1$ //$NON-NLS-2$
			// The listener is removed on whichever of the two events comes first, so a
			// callBeginAudio after callReady does not send the passcode again.
			CallFactory.getInstance().createCallManager().removeListener(this);
			Call call = CallFactory.getInstance().createCallManager().getCall(_callId);
			// With no call, or an empty passcode, the listener is still removed but nothing is
			// sent.
			if (call != null && _passcode != null && _passcode.length() > 0)
				call.sendDtmfDigits(_passcode);
		} else if ("callTerminated".equals(type)) { //$NON-NLS-1$
			// If the call ends before it is ready, the listener is removed and no digits are sent.
			CallFactory.getInstance().createCallManager().removeListener(this);
		}
	}
}
