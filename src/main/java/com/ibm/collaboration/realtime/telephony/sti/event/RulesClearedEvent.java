/*
 * Event with no attributes beyond STIEvent, typed "rulesClearedEvent".
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

public interface RulesClearedEvent extends STIEvent
{
	static final String TYPE = "rulesClearedEvent";
}
