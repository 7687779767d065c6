package com.ibm.collaboration.realtime.telephony.sti.event;

import com.ibm.collaboration.realtime.telephony.sti.device.DeviceInternal;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;

//(State)
//Implies
//readonly attribute DeviceInfoEventInternal;
public interface DeviceInfoEventInternal extends DeviceInfoEvent ,STIEventInternal
/*#
	Implies(DeviceInfoEvent, readOnly);
#*/
{
	//Attribute
	//Array of DeviceInternal
	void setDevices(DeviceInternal[] value);
	//Attribute
	//Array of NamedDeviceList
	void setNamedDeviceLists(NamedDeviceList[] value);
	//String
	void setTargetType(String value);
	//String
	void setTargetId(String value);
}
