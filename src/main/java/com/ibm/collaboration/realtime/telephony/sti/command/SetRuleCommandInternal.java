/*
 * Adds the setter for the single Rule returned by the set-rule command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;

/**
 * <code>SetRuleCommandInternal</code>
 */
public interface SetRuleCommandInternal extends CommCommandInternal, SetRuleCommand {

    public void setRule(Rule rule);

}
