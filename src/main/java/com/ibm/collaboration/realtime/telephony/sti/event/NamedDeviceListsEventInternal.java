package com.ibm.collaboration.realtime.telephony.sti.event;

import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceListInternal;

//(State)
//Implies
//readonly attribute NamedDeviceListsEventInternal
public interface NamedDeviceListsEventInternal extends NamedDeviceListsEvent, STIEventInternal
/*#
	Implies(NamedDeviceListsEvent, readOnly);
#*/	
{
	//Attribute
	//Array of NamedDeviceListInternal
	void setDeviceLists(NamedDeviceListInternal[] value);
}
