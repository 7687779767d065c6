/*
 * Declares a command that carries one Rule object, in contrast to the name list carried by
 * setRules.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;

/**
 * <code>SetRuleCommand</code>
 */
public interface SetRuleCommand extends CommCommand {

    public static final String TYPE = "setRule";

    public Rule getRule();
}
