package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * Call event holding the reason, operation and call state at failure.
 */
public interface FailedEvent extends CallEvent
{
	/**
	 * Same text as STIEvent.CallState.FAILED, so type and state read alike.
	 */
	static final String TYPE = "failed";
	//Attribute
	//String
	String getReason();
	//Attribute
	//String
	String getOperation();
	//Attribute
	//String
	String getState();
}
