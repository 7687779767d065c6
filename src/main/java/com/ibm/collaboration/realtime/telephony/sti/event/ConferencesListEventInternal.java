package com.ibm.collaboration.realtime.telephony.sti.event;

import com.ibm.collaboration.realtime.telephony.sti.ConferenceInfo;

//(State)
//Implies
//readonly attribute ConferencesListEventInternal
public interface ConferencesListEventInternal extends ConferencesListEvent, STIEventInternal
/*#
	Implies(ConferencesListEvent, readOnly);
#*/
{
	//Attribute
	//String
	void setConferenceServiceId(String value);
	//Attribute
	//Array of ConferenceInfo
	void setConferences(ConferenceInfo[] value);
}
