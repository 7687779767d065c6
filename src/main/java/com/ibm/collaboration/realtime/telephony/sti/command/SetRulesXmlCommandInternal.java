/*
 * Adds setters for the rules XML string and the request id read by the getters.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>SetRulesXmlCommandInternal</code>
 */
public interface SetRulesXmlCommandInternal extends SetRulesXmlCommand, CommCommandInternal {

    public void setRulesXml(String rulesXml);

    public void setRequestId(Integer requestId);

}
