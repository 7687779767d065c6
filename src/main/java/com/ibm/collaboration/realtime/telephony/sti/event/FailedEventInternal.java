package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * Adds setters so the event can be filled in before it is delivered.
 */
public interface FailedEventInternal extends FailedEvent, CallEventInternal
{
	//Attribute
	//String
	void setReason(String value);
	//Attribute
	//String
	void setOperation(String value);
	//Attribute
	//String
	void setState(String value);
}
