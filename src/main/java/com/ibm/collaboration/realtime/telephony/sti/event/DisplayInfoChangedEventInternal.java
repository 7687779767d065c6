package com.ibm.collaboration.realtime.telephony.sti.event;

//(State)
//Implies
//readonly attribute DisplayInfoChangedEventInternal;
public interface DisplayInfoChangedEventInternal extends DisplayInfoChangedEvent, CallEventInternal
	/*#
	Implies(DisplayInfoChangedEvent, readOnly);
#*/
{
	//Attribute
	//String
	void setDisplayName(String value);
}
