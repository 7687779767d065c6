package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Get the current rule set from the server
 * 
 */
public interface GetRulesXmlCommandInternal extends CommCommandInternal, GetRulesXmlCommand
{
}
