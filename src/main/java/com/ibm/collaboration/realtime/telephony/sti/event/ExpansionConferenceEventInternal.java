package com.ibm.collaboration.realtime.telephony.sti.event;

//(State)
//Implies
//readonly attribute ExpansionConferenceEventInternal;
public interface ExpansionConferenceEventInternal extends CallEventInternal, ExpansionConferenceEvent
/*#
	Implies(ExpansionConferenceEvent, readOnly);
#*/
{
	//Attribute
	//String
	void setConferenceCallId(String value);
	//Attribute
	//String
	void setModeratorId(String value);
}
