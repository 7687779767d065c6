/*
 * Command contract with the type string getOfflineCallLogs and no extra accessors.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface GetOfflineCallLogsCommand extends CommCommand
{
   String TYPE = "getOfflineCallLogs"; 
}
