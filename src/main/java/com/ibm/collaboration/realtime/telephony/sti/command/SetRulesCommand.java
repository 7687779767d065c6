/*
 * Declares a command carrying an array of rule names, a location string and a request id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>SetRulesCommand</code>
 */
public interface SetRulesCommand extends CommCommand {

    public static final String TYPE = "setRules";

    public String[] getRuleNames();

    public String getLocation();

    public Integer getRequestId();
}
