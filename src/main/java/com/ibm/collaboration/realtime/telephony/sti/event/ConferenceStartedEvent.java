package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * Reports that a conference has started, and the request it answers.
 */
public interface ConferenceStartedEvent extends STIEvent
{
	/**
	 * Type string for this event; renaming it changes what receivers match on.
	 */
	static final String TYPE = "conferenceStarted";
	//Attribute
	//String
	String getUserId();
	//Attribute
	//Integer
	Integer getRequestId();
	//Attribute
	//String
	String getConferenceId();
}
