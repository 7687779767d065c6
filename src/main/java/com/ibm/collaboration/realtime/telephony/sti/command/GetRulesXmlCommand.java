package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Get the current rule set from the server
 * 
 *
 */
public interface GetRulesXmlCommand extends CommCommand
{
   /**
    * The wire type name for fetching rules as XML.
    */
   String TYPE="getRulesXml";
}
