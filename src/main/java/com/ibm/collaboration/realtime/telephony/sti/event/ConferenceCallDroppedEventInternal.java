package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * This class is used in the STI server to instantiate event objects
 * that will communicate it to STI clients.
 */

public interface ConferenceCallDroppedEventInternal extends ConferenceCallDroppedEvent, STIEventInternal {
	/**
	 * Sets the id of the conference call that was dropped.
	 */
	public void setCallId(String conferenceCallId);	
}
