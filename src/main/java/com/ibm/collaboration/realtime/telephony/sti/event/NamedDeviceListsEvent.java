/*
 * Read-only event returning NamedDeviceList arrays; its internal side is filled with
 * NamedDeviceListInternal elements.
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;

public interface NamedDeviceListsEvent extends STIEvent
{
	static final String TYPE = "namedDeviceLists";
	//Attribute
	//Array of NamedDeviceList
	NamedDeviceList[] getDeviceLists();
}
