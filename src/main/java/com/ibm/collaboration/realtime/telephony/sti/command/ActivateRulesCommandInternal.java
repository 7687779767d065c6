/*
 * Adds the setters that fill an ActivateRulesCommand's active flag and location.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface ActivateRulesCommandInternal extends CommCommandInternal, ActivateRulesCommand
{
   public void setIsActive(boolean isActive);

   public void setLocation(String location);
}
