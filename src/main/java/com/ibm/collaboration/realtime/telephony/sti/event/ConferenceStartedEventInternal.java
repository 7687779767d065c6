package com.ibm.collaboration.realtime.telephony.sti.event;

//(State)
//Implies
//readonly attribute ConferenceStartedEvent;
public interface ConferenceStartedEventInternal  extends STIEventInternal, ConferenceStartedEvent
/*#
	Implies(ConferenceStartedEvent, readOnly);
#*/
{
	//Attribute
	//String
	void setUserId(String value);
	//Attribute
	//Integer
	void setRequestId(Integer value);
	//Attribute
	//String
	void setConferenceId(String value);
}
