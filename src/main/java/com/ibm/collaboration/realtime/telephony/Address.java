/*
 * Describes where a call participant can be reached: its URI, community, device and participant id
 * and name, and an offline flag. Every field except the device id can be set.
 */
package com.ibm.collaboration.realtime.telephony;

public interface Address {
	String getAddressUri();
	void setAddressUri(String addressUri);
	String getCommunityId();
	void setCommunityId(String communityId);
	String getDeviceId();
	String getParticipantId();
	void setParticipantId(String participantId);
	String getParticipantName();
	void setParticipantName(String participantName);
	boolean isOffline();
	void setIsOffline(boolean offline);
}
