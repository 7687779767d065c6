/*
 * Event whose only attribute is an Integer request id, typed "deviceListSet".
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

public interface DeviceListSetEvent extends STIEvent
{
	static final String TYPE = "deviceListSet";
	//Attribute
	//Integer
	Integer getRequestId();
}
