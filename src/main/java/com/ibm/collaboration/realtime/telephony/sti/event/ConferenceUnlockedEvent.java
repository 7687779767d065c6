package com.ibm.collaboration.realtime.telephony.sti.event;

//readonly attribute ConferenceUnlockedEvent
/*#
	Implies(ConferenceUnlockedEvent, readOnly)
#*/
public interface ConferenceUnlockedEvent  extends STIEvent
{
	/**
	 * Type string for an unlocked conference; keep it unique among event TYPE values.
	 */
	static final String TYPE = "conferenceUnlocked";
	//Attribute
	//String
	String getConferenceId();
}
