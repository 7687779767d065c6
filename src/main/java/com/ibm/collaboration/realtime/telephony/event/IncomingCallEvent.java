/*
 * A call event describing an incoming call. It carries the called address, as one URI or as a
 * list, the caller name, the community and place ids, and the conference participant ids. It also
 * has flags for audio, video, telephone and conference calls. Each value has a getter and a
 * setter, and the lists are untyped.
 */
package com.ibm.collaboration.realtime.telephony.event;

import java.util.List;

public interface IncomingCallEvent extends CallEvent {
	String getCalledAddressUri();
	List getCalledAddressUris();
	void setCalledAddressUris(List calledAddressUris);
	void setCalledAddressUri(String calledAddressUri);
	String getCallerName();
	void setCallerName(String callerName);
	String getCommunityId();
	void setCommunityId(String communityId);
	List getConferenceParticipantIds();
	void setConferenceParticipantIds(List ids);
	String getPlaceId();
	void setPlaceId(String placeId);
	boolean isAudioCall();
	void setIsAudioCall(boolean audio);
	boolean isVideoCall();
	void setIsVideoCall(boolean video);
	boolean isTelephoneCall();
	void setIsTelephoneCall(boolean telephone);
	boolean isConferenceCall();
	void setIsConferenceCall(boolean conference);
}
