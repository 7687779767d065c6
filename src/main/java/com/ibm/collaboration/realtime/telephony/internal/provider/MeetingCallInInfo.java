/*
 * A call-in entry that also has an id and a title; updateMeetingServers stores it.
 */
package com.ibm.collaboration.realtime.telephony.internal.provider;

public interface MeetingCallInInfo extends CallInInfo {
	String getId();
	String getTitle();
	void setTitle(String title);
	void updateMeetingServers() throws com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
}
