/*
 * Marker joining GetOfflineCallLogsCountPerUserCommand to the inherited internal command setters.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface GetOfflineCallLogsCountPerUserCommandInternal extends CommCommandInternal, GetOfflineCallLogsCountPerUserCommand
{
}
