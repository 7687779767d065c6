package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * This interface defines the event object that carries information 
 * for conference events.
 */

public interface ConferenceEvent extends CallEvent {

	/**
	 * Return the Sametime user id of the a conference participant. 
	 * This value may be null.
	 * 
	 * @return Sametime participant id
	 */
	
	public String getUserId();
}
