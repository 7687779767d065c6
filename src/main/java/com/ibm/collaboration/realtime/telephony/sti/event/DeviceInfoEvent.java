package com.ibm.collaboration.realtime.telephony.sti.event;

import com.ibm.collaboration.realtime.telephony.sti.device.Device;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;

/**
 * Describes devices and named device lists for one target, given by its id and type.
 */
public interface DeviceInfoEvent extends STIEvent
{
	/**
	 * Type string for device information; keep it distinct from "deviceList".
	 */
	static final String TYPE = "deviceInfo";
	//Attribute
	//Array of Device
	Device[] getDevices();
	//Attribute
	//Array of NamedDeviceList
	NamedDeviceList[] getNamedDeviceLists();
	//String
	String getTargetId();
	//String
	String getTargetType();
}
