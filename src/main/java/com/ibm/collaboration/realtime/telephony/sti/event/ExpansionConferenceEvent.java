/*
 * Call event adding a conference call id and a moderator id, typed "expansionConference".
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

public interface ExpansionConferenceEvent extends CallEvent
{
	static final String TYPE = "expansionConference";
	//Attribute
	//String
	String getConferenceCallId();
	//Attribute
	//String
	String getModeratorId();
}
