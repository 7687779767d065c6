package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * This class is used in the STI server to instantiate event objects
 * that will communicate it to STI clients.
 */

public interface ConferenceJoinedEventInternal extends STIEventInternal, ConferenceJoinedEvent {
	/**
	 * Setters for the joined conference and its call-in numbers.
	 */
	public void setConferenceId(String conferenceId);
	public void setCallInNumberAux(String callInNumberAux);
	public void setCallInNumberToll(String callInNumberToll);
	public void setCallInNumberTollFree(String callInNumberTollFree);
}
