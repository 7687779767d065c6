/*
 * Read-only event exposing an array of Device objects, typed "deviceList".
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

import com.ibm.collaboration.realtime.telephony.sti.device.Device;

public interface DeviceListEvent extends STIEvent
{
	static final String TYPE = "deviceList";
	//Attribute
	//Array of Device
	Device[] getDevices();
}
