package com.ibm.collaboration.realtime.telephony.sti.event;

//(State)
//Implies
//readonly attribute RuleEventInternal
public interface RuleEventInternal extends RuleEvent, STIEventInternal
/*#
	Implies(RuleEvent, readOnly);
#*/
{
	//Attribute
	//String
	void setName(String value);
}
