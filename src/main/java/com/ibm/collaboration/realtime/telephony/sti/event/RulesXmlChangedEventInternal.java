package com.ibm.collaboration.realtime.telephony.sti.event;

//(State)
//Implies
//readonly attribute RulesXmlChangedEventInternal
public interface RulesXmlChangedEventInternal extends STIEventInternal,RulesXmlChangedEvent
/*#
	Implies(RulesXmlChangedEvent, readOnly);
#*/
{
	//Attribute
	//Integer
	void setRequestId(Integer value);
}
