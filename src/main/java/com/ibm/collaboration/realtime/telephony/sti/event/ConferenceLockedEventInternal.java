package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * This class is used in the STI server to instantiate event objects
 * that will communicate it to STI clients.
 */

public interface ConferenceLockedEventInternal extends ConferenceLockedEvent, STIEventInternal {
	/**
	 * Sets the id of the conference whose lock changed.
	 */
	public void setConferenceId(String conferenceId);		
}
