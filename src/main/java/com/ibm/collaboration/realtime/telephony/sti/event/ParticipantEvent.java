package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * Base for participant call events; it declares no TYPE, so subtypes define one.
 */
public interface ParticipantEvent extends CallEvent
{
	//Attribute
	//String id
	String getParticipantId();
	//Attribute
	//String
	String getDisplayName();
	//Attribute
	//String
	String getAddressUri();
}
