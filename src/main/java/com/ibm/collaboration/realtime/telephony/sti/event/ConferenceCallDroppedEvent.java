package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * An instance of this event is received from an STI server to indicate
 * that a conference call has been dropped
 */
public interface ConferenceCallDroppedEvent extends STIEvent {

	/**
	 * STI event type
	 */

	public static final String TYPE = "conferenceCallDropped";
	
	/**
	 * Return id of call that was dropped
	 * 
	 * @return id of call that was dropped
	 */
	
	public String getCallId();
}
