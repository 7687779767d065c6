package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * An instance of this event is received from an STI server to indicate
 * that a conference has been locked
 */
public interface ConferenceLockedEvent extends STIEvent {

	/**
	 * STI event type
	 */

	public static final String TYPE = "conferenceLocked";
	
	/**
	 * Return conference id of conference lock changed
	 * 
	 * @return conference id of conferenced locked
	 */
	
	public String getConferenceId();
		
}
