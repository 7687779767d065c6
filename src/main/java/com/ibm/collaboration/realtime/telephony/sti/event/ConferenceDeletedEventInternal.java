package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * This class is used in the STI server to instantiate event objects
 * that will communicate it to STI clients.
 */

public interface ConferenceDeletedEventInternal extends ConferenceDeletedEvent, STIEventInternal {
	/**
	 * Sets the id of the conference that was deleted.
	 */
	public void setConferenceId(String conferenceId);		
}
