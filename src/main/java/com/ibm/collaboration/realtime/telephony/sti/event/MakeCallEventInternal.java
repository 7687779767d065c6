package com.ibm.collaboration.realtime.telephony.sti.event;

//(State)
//Implies
//readonly attribute MakeCallEventInternal
public interface MakeCallEventInternal  extends STIEventInternal, MakeCallEvent
/*#
	Implies(MakeCallEvent, readOnly);
#*/
{
	//Attribute
	//Array of String
	void setAddressUris(String[] value);
}
