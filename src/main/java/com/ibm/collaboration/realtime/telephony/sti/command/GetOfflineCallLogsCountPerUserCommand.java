/*
 * Command contract with the type string getOfflineCallLogsCountPerUser and no extra accessors.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface GetOfflineCallLogsCountPerUserCommand extends CommCommand
{
   String TYPE = "getOfflineCallLogsCountPerUser"; 
}
