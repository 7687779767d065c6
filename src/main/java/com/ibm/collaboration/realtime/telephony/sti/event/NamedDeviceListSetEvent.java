/*
 * Interface giving an Integer request id and a String id, typed "namedDeviceListSet".
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

public interface NamedDeviceListSetEvent
{
	static final String TYPE = "namedDeviceListSet";
	//Attribute
	//Integer
	Integer getRequestId();
	//Attribute
	//String
	String getId() ;		
}
