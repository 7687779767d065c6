package com.ibm.collaboration.realtime.telephony.sti.event;

//(State)
//Implies
//readonly attribute RuleSetNamesEventInternal
public interface RuleSetNamesEventInternal extends RuleSetNamesEvent, STIEventInternal
/*#
	Implies(RuleSetNamesEvent, readOnly);
#*/
{
	//Attribute
	//Array of String
	void setNames(String[] value);
}
