/*
 * Adds the setter for the location read back through GetRulesCommand.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface GetRulesCommandInternal extends GetRulesCommand, CommCommandInternal
{
   public void setLocation(String location);
}
