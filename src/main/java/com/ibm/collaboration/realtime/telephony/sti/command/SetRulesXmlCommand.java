/*
 * Declares a command carrying rules as a single XML string, together with a request id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>SetRulesXmlCommand</code>
 */
public interface SetRulesXmlCommand extends CommCommand {

    public static final String TYPE = "setRulesXml";

    public String getRulesXml();

    public Integer getRequestId();
}
