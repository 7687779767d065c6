package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Retrieve the names of all rule sets
 *
 */
public interface GetRuleSetNamesCommand extends CommCommand
{
   /**
    * No internal interface exists for this command.
    */
   public static final String TYPE="getRuleSetNames";
}
