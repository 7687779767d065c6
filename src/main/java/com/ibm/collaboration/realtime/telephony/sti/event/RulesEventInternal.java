package com.ibm.collaboration.realtime.telephony.sti.event;

import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;

//(State)
//Implies
//readonly attribute RulesEventInternal
public interface RulesEventInternal  extends STIEventInternal,RulesEvent
/*#
	Implies(RulesEvent, readOnly);
#*/
{
	//Attribute
	//Array of Rule
	void setRules(Rule[] value);	
}
