package com.ibm.collaboration.realtime.telephony.sti.event;

//(State)
//Implies
//readonly attribute NewCommunicationEventInternal;
public interface NewCommunicationEventInternal extends NewCommunicationEvent, CallEventInternal
/*#
	Implies(NewCommunicationEvent, readOnly);
#*/		
{
	//Attribute
	//String
	void setConferenceId(String value);

}
