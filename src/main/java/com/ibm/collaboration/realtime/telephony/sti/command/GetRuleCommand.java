package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Retrieve a named rule.
 *
 */
public interface GetRuleCommand extends CommCommand
{
   /**
    * The wire type name for fetching one named rule.
    */
   String TYPE="getRule";
   /**
    * @return  The name of the item 
    */
   public String getName();
}
