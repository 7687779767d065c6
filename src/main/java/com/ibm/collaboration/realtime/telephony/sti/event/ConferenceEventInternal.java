/*
 * Lets the conference participant's user id be set on an internal call event.
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

public interface ConferenceEventInternal extends CallEventInternal, ConferenceEvent {
	public void setUserId(String userId);
}
