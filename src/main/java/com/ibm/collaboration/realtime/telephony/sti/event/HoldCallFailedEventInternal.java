package com.ibm.collaboration.realtime.telephony.sti.event;

//(State)
//Implies
//readonly attribute HoldCallFailedEventInternal
public interface HoldCallFailedEventInternal extends HoldCallFailedEvent, CallEventInternal
/*#
	Implies(HoldCallFailedEvent, readOnly);
#*/
{
	//Attribute
	//int
	void setReason(int value);
}
