package com.ibm.collaboration.realtime.telephony.sti.event;

//readonly attribute RuleSetChangedEvent
/*#
	Implies(RuleSetChangedEvent, readOnly);
#*/
public interface RuleSetChangedEvent extends STIEvent
{
	/**
	 * Type string uses lowercase "ruleset"; receivers compare it exactly, so keep the case.
	 */
	static final String TYPE = "rulesetChanged";
	//String
	String getLocation();
	//Integer
	Integer getRequestId();
}
