/*
 * Call event with a reason string and conference-device flag, typed "newConnection", matching
 * STIEvent.NEW_CONNECTION.
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

public interface NewConnectionEvent extends CallEvent
{
	static final String TYPE = "newConnection";
	//Attribute
	//String
	String getReason();
	//Attribute
	//boolean
	boolean isConferenceDevice();
}
