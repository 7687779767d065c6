package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * An instance of this event is received from an STI server to indicate
 * that a conference has been deleted
 */
public interface ConferenceDeletedEvent extends STIEvent {

	/**
	 * STI event type
	 */

	public static final String TYPE = "conferenceDeleted";
	
	/**
	 * Return deleted conference id
	 * 
	 * @return conference id of deleted conference
	 */
	
	public String getConferenceId();
		
}
