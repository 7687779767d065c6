package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Activate or deactivate rules
 *
 */
public interface ActivateRulesCommand extends CommCommand
{
   /**
    * The wire type name for this command.
    */
   String TYPE="activateRules";
   
   /**
    * @return true if the rules are to be activated, false
    *               to deactivate
    */
   public boolean isActive();
   
   /**
    * The location whose rules are switched on or off.
    */
   public String getLocation();
}
