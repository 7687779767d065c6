package com.ibm.collaboration.realtime.telephony.softphone;

import java.util.EventObject;

/**
 * An event of the soft phone's SIP user agent: a call state (0 alerting .. 12 message) or a
 * registration (14 registered, 15 unregistered, 16 registration failed), with the parties and
 * the data (a SIP status line or a message) it carries.
 */
public class SoftphoneEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Only some codes are named here; the gaps (1, 6 to 13) are call states this class does not
	 * name. getType returns whatever int the constructor got.
	 */
	public static final int CALL_ALERTING = 0;
	public static final int CALL_CONNECTED = 2;
	public static final int CALL_FAILED = 3;
	public static final int CALL_DISCONNECTED = 4;
	public static final int CALL_ERROR = 5;
	public static final int PHONE_REGISTERED = 14;
	public static final int PHONE_UNREGISTERED = 15;
	public static final int PHONE_REGISTRATION_FAILED = 16;

	private final int _type;
	private final String _callId;
	private final String _localParty;
	private final String _remoteParty;
	private final String _originator;
	private final Object _data;

	/**
	 * EventObject rejects a null source with IllegalArgumentException, so every event needs one.
	 * The other arguments are stored as given and may be null.
	 */
	public SoftphoneEvent(Object source, int type, String callId, String localParty, String remoteParty,
			String originator, Object data) {
		super(source);
		_type = type;
		_callId = callId;
		_localParty = localParty;
		_remoteParty = remoteParty;
		_originator = originator;
		_data = data;
	}

	public int getType() {
		return _type;
	}

	public String getCallId() {
		return _callId;
	}

	public String getLocalParty() {
		return _localParty;
	}

	public String getRemoteParty() {
		return _remoteParty;
	}

	public String getOrginator() {
		return _originator;
	}

	/**
	 * For a call or registration result this is the SIP status line; for a message event it is the
	 * message.
	 */
	public Object getData() {
		return _data;
	}
}
