/*
 * Carries what is known about one incoming call: the caller's id, name, address and place, whether
 * it is video, the incoming-call event, transfer details and whether the local user has connected.
 * Caller fields are fixed at construction and the rest are set afterwards. When the transfer flag
 * is on, getParticipantId and getAddressUri report the transferee instead of the caller, so the
 * flag and the transferee fields need to be set together.
 */
package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;

public class IncomingCallData {

	/**
	 * Starts as the literal "unknown" and is replaced only by a non-null constructor argument, so
	 * getCallerAddressUri never returns null.
	 */
	private String _callerAddressUri = "unknown";
	private final String _callerId;
	private final String _callerName;
	private IncomingCallEvent _incomingCallEvent;
	private final String _placeId;
	private final boolean _isVideoCall;
	
	private boolean _isTransfer;
	private String _trasfereeUri;
	private String _trasfereeId;
	private String _trasferorUri;
	private String _trasferorId;
		
	private boolean _localUserConnected;
	
	IncomingCallData(String callerId, String callerName, String placeId, String callerAddressUri, boolean videoCall) {
		_callerId = callerId;
		_callerName = callerName;
		_placeId = placeId;
		_isVideoCall = videoCall;
		
		if (callerAddressUri != null) {
			_callerAddressUri = callerAddressUri;
		}
	}
	
	public String getCallerAddressUri() {
		return _callerAddressUri;
	}

	public String getCallerId() {
		return _callerId;
	}

	public String getCallerName() {
		return _callerName;
	}

	public IncomingCallEvent getIncomingCallEvent() {
		return _incomingCallEvent;
	}

	public String getPlaceId() {
		return _placeId;
	}
	
	public boolean isVideoCall() {
		return _isVideoCall;
	}

	public void setIncomingCallEvent(IncomingCallEvent incomingCallEvent) {
		_incomingCallEvent = incomingCallEvent;
	}

	public String getTrasfereeId() {
		return _trasfereeId;
	}

	public void setTrasfereeId(String trasfereeId) {
		_trasfereeId = trasfereeId;
	}

	public String getTrasfereeUri() {
		return _trasfereeUri;
	}

	public void setTrasfereeUri(String trasfereeUri) {
		_trasfereeUri = trasfereeUri;
	}

	public String getTrasferorId() {
		return _trasferorId;
	}

	public void setTrasferorId(String trasferorId) {
		_trasferorId = trasferorId;
	}

	public String getTrasferorUri() {
		return _trasferorUri;
	}

	public void setTrasferorUri(String trasferorUri) {
		_trasferorUri = trasferorUri;
	}

	public boolean isTransfer() {
		return _isTransfer;
	}

	public void setTransfer(boolean isTransfer) {
		_isTransfer = isTransfer;
	}

	/**
	 * With the transfer flag on but no transferee id set, this returns null even though a caller
	 * id exists.
	 */
	public String getParticipantId() {
		String ret = null;
		if (isTransfer()) {
			ret = _trasfereeId;
		} else {
			ret = _callerId;
		}
		return ret;
	}
	
	/**
	 * Unlike getCallerAddressUri, this can return null when the transfer flag is on and no
	 * transferee URI was set.
	 */
	public String getAddressUri() {
		String ret = null;
		if (isTransfer()) {
			ret = _trasfereeUri;
		} else {
			ret = _callerAddressUri;
		}
		return ret;
	}
	
	public boolean isLocalUserConnected() {
		return _localUserConnected;
	}

	public void setLocalUserConnected(boolean localUserConnected) {
		_localUserConnected = localUserConnected;
	}
	
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append("IncomingCallData [");
		sb.append("placeId:").append(_placeId);
		sb.append(" callerId:").append(_callerId);
		sb.append(" callerAddressUri:").append(_callerAddressUri);
		sb.append(" videoCall:").append(_isVideoCall);
		sb.append(" isTransfer:").append(_isTransfer);
		sb.append(" transferorId:").append(_trasferorId);
		sb.append(" transferorUri:").append(_trasferorUri);
		sb.append(" transfereeId:").append(_trasfereeId);
		sb.append(" transfereeUri:").append(_trasfereeUri);
		sb.append(" localUserConnected:").append(_localUserConnected);
		sb.append("]");
		return sb.toString();
	}
}
