package com.ibm.collaboration.realtime.telephony.sti.event;

//(State)
//Implies
//readonly attribute NewConnectionEventInternal;
public interface NewConnectionEventInternal extends NewConnectionEvent,CallEventInternal
/*#
	Implies(NewConnectionEvent, readOnly);
#*/
{
	//Attribute
	//String
	void setReason(String value);
	//Attribute
	//boolean
	void setConferenceDevice(boolean value);
}
