/*
 * Event exposing a single rule name, typed "ruleEvent".
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

public interface RuleEvent extends STIEvent
{
	static final String TYPE = "ruleEvent";
	//String
	String getName();	
}
