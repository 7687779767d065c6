package com.ibm.collaboration.realtime.telephony.sti.event;

import java.util.Properties;

//(State)
//Implies
//readonly attribute ConferenceServiceConfigEventInternal;
public interface ConferenceServiceConfigEventInternal extends ConferenceServiceConfigEvent, STIEventInternal
/*#
	Implies(ConferenceServiceConfigEvent, readOnly);
#*/
{
	
	//Attribute
	//String
	void setServiceId(String value);
	//Attribute
	//Properties
	void setConfig(Properties value);	
}
