/*
 * Call event that adds a conference id, typed "newCommunication".
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

public interface NewCommunicationEvent extends CallEvent
{
		
	static final String TYPE = "newCommunication";
	//Attribute
	//String
	String getConferenceId();

}
