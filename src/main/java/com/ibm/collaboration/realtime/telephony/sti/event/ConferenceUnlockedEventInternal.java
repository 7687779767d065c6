package com.ibm.collaboration.realtime.telephony.sti.event;

//(State)
//Implies
//readonly attribute ConferenceUnlockedEventInternal;
public interface ConferenceUnlockedEventInternal extends ConferenceUnlockedEvent, STIEventInternal
/*#
	Implies(ConferenceUnlockedEvent, readOnly);
#*/
{
	//Attribute
	//String
	void setConferenceId(String value);
}
