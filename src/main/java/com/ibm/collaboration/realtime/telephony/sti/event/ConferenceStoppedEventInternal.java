package com.ibm.collaboration.realtime.telephony.sti.event;

//(State)
//Implies
//readonly attribute ConferenceStoppedEventInternal;
public interface ConferenceStoppedEventInternal  extends ConferenceStoppedEvent, STIEventInternal
/*#
	Implies(ConferenceStoppedEvent, readOnly);
#*/
{
	//Attribute
	//String
	void setConferenceId(String value);
}
