/*
 * Adds setUserId on top of the inherited internal command setters.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface GetOfflineCallLogsCommandInternal extends CommCommandInternal, GetOfflineCallLogsCommand
{
   public void setUserId(String userId);
}
