package com.ibm.collaboration.realtime.telephony.sti.event;

//(State)
//Implies
//readonly attribute RuleSetChangedEventInternal
public interface RuleSetChangedEventInternal extends STIEventInternal, RuleSetChangedEvent
/*#
	Implies(RuleSetChangedEvent, readOnly);
#*/
{
	//Attribute
	//String
	void setLocation(String value);
	//Attribute
	//Integer
	void setRequestId(Integer value);
}
