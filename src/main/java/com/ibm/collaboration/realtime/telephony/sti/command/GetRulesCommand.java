package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Retrieve the Rule Set for a location.
 *
 */
public interface GetRulesCommand extends CommCommand
{
   /**
    * The wire type name for fetching a location's rule set.
    */
   String TYPE = "getRules";
   
   public String getLocation();
}
