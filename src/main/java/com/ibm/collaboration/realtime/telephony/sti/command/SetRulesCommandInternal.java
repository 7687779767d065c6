/*
 * Adds one setter for each of the rule names array, the location string and the boxed Integer
 * request id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>SetRulesCommandInternal</code>
 */
public interface SetRulesCommandInternal extends CommCommandInternal, SetRulesCommand {

    public void setRuleNames(String[] ruleNames);

    public void setLocation(String location);

    public void setRequestId(Integer requestId);

}
