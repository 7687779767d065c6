/*
 * Signals that rules were cleared; it has no fields of its own, so only the base event data is
 * sent.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.RulesClearedEventInternal;

/**
 * Stub implementation of the RulesClearedEvent interface.
 * 
 *
 */
public class RulesClearedEventStub extends STIEventImpl implements RulesClearedEventInternal {

	public RulesClearedEventStub() {
		super("rulesClearedEvent");
	}
}
