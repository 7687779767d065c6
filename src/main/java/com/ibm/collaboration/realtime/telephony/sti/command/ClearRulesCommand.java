package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Clear the active rule set for the current device
 *
 */
public interface ClearRulesCommand extends CommCommand
{
   /**
    * The wire type name for clearing the active rules.
    */
   public static final String TYPE="clearRules";
}
