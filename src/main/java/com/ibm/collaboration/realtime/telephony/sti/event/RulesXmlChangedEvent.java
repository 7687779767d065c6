/*
 * Event whose only attribute is an Integer request id, typed "rulesXmlChanged".
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

public interface RulesXmlChangedEvent extends STIEvent
{
	static final String TYPE = "rulesXmlChanged";
	//Attribute
	//Integer
	Integer getRequestId();
}
