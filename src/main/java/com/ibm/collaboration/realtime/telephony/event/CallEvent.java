/*
 * A call event names the call, the address and participant it concerns, a reason, details and
 * provider data. isAudioOnly and isVideoOnly are worked out from the type or the reason.
 */
package com.ibm.collaboration.realtime.telephony.event;

public interface CallEvent extends TelephonyEvent {
	String getCallId();
	void setCallId(String callId);
	String getAddressUri();
	void setAddressUri(String addressUri);
	String getParticipantId();
	void setParticipantId(String participantId);
	String getReason();
	void setReason(String reason);
	String getDetails();
	void setDetails(String details);
	Object getProviderData();
	void setProviderData(Object providerData);
	boolean isAudioOnly();
	boolean isVideoOnly();
}
