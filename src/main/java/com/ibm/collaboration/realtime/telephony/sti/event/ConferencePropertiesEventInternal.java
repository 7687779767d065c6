package com.ibm.collaboration.realtime.telephony.sti.event;

import java.util.List;

//(State)
//Implies
//readonly attribute ConferencePropertiesEvent; 
public interface ConferencePropertiesEventInternal extends STIEventInternal, ConferencePropertiesEvent
/*#
	Implies(ConferencePropertiesEvent, readOnly);
 #*/
{
	//TODO Will there be a serviceId?
	//Attribute
	//String
	void setConferenceId(String value);
	//Attribute
	//String
	void setCallInNumberAux(String value);
	//Attribute
	//String
	void setCallInNumberToll(String value);
	//Attribute
	//String
	void setCallInNumberTollFree(String value);
	//Attribute
	//String
	void setConferencePIN(String value);
	//Attribute 
	//Array of ConferenceProperties
	void setConferenceProperties(List value);
}
