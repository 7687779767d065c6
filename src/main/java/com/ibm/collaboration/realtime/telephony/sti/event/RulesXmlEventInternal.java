package com.ibm.collaboration.realtime.telephony.sti.event;

//(State)
//Implies
//readonly attribute RulesXmlEventInternal
public interface RulesXmlEventInternal  extends STIEventInternal, RulesXmlEvent
/*#
	Implies(RulesXmlEvent, readOnly);
#*/
{
	//Attribute
	//String
	void setRulesXml(String value);	
}
