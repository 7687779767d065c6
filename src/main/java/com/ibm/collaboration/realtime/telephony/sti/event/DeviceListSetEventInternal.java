package com.ibm.collaboration.realtime.telephony.sti.event;

//(State)
//Implies
//readonly attribute DeviceListSetEventInternal
public interface DeviceListSetEventInternal  extends DeviceListSetEvent, STIEventInternal
/*#
	Implies(DeviceListSetEvent, readOnly);
#*/
{
	//Attribute
	//Integer
	void setRequestId(Integer value);
}
