package com.ibm.collaboration.realtime.telephony.sti.event;

//readonly attribute ConferenceStoppedEvent
/*#
	Implies(ConferenceStoppedEvent, readOnly)
#*/
public interface ConferenceStoppedEvent extends STIEvent
{
	/**
	 * Type string for a stopped conference; keep it unique among event TYPE values.
	 */
	static final String TYPE = "conferenceStopped";
	//Attribute
	//String
	String getConferenceId();
}
