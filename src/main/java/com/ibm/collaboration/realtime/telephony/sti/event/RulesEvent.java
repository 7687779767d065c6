/*
 * Read-only event carrying an array of Rule objects, typed "rulesEvent".
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;

public interface RulesEvent extends STIEvent
{	
	static final String TYPE = "rulesEvent";
	//Attribute
	//Array of Rule
	Rule[] getRules();	
}
