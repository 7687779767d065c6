/*
 * Read-only event carrying a conference service id and its ConferenceInfo array, typed
 * "conferences".
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

import com.ibm.collaboration.realtime.telephony.sti.ConferenceInfo;

public interface ConferencesListEvent extends STIEvent
{
	static final String TYPE = "conferences";
	//Attribute
	//String
	String getConferenceServiceId();
	//Attribute
	//Array of ConferenceInfo
	ConferenceInfo[] getConferences();
}
