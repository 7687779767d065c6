package com.ibm.collaboration.realtime.telephony.sti.event;

//(State)
//Implies
//readonly attribute NamedDeviceListSetEventInternal
public interface NamedDeviceListSetEventInternal extends NamedDeviceListSetEvent, STIEventInternal
/*#
	Implies(NamedDeviceListSetEvent, readOnly);
#*/
{
	//Attribute
	//Integer
	void setRequestId(Integer value);
	//Attribute
	//String
	void setId(String value) ;	
}
