package com.ibm.collaboration.realtime.telephony.sti.event;

import com.ibm.collaboration.realtime.telephony.sti.device.DeviceInternal;

//(State)
//Implies
//readonly attribute DeviceListEventInternal;
public interface DeviceListEventInternal  extends STIEventInternal, DeviceListEvent
/*#
	Implies(DeviceListEvent, readOnly);
#*/
{
	//Attribute
	//Array of DeviceInternal
	void setDevices(DeviceInternal[] value);
}
