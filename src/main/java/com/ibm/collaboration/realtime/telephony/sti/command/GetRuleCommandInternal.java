package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Adds a setter for the rule name.
 */
public interface GetRuleCommandInternal extends CommCommandInternal, GetRuleCommand
{
   /**
    * @param name  The name of the item to return
    */
   public void setName(String name);
}
