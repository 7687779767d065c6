package com.ibm.collaboration.realtime.telephony.sti.event;

import java.util.Properties;

//readonly attribute ConferenceServiceConfigEvent;
/*#
	Implies(ConferenceServiceConfigEvent, readOnly);
#*/
public interface ConferenceServiceConfigEvent extends STIEvent
{
	/**
	 * Event type string carried on the wire for this event; it must stay distinct from every other
	 * event's TYPE.
	 */
	static final String TYPE = "conferenceServiceConfig";
	//Attribute
	//String
	String getServiceId();
	//readonly attribute Properties;
	//TODO Do we simply return a Properties object or should the internal class
	//return Properties back to the Gateway and STISession creates the Properties object?
	Properties getConfig();
}
