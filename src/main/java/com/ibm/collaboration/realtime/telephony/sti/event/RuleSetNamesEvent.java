package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * Carries the names of the available rule sets.
 */
public interface RuleSetNamesEvent extends STIEvent
{
	/**
	 * Type string for rule set names; receivers match this exact text.
	 */
	static final String TYPE = "ruleSetNames";
	//Attribute
	//Array of String
	String[] getNames();
}
