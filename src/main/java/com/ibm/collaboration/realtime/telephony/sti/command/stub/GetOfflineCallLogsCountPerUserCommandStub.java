/*
 * Defines the getOfflineCallLogsCountPerUser command; unlike getOfflineCallLogs it carries no user
 * id, so nothing is read or written after CommCommandStub's data.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.GetOfflineCallLogsCountPerUserCommandInternal;

/**
 * Implements the GetOfflineCallLogsCountPerUserCommand internal command interface.
 */
public class GetOfflineCallLogsCountPerUserCommandStub extends CommCommandStub
	implements GetOfflineCallLogsCountPerUserCommandInternal
{	
	/**
	* Constructor for GetOfflineCallLogsCountPerUserCommandStub.
	*/
	public GetOfflineCallLogsCountPerUserCommandStub()
	{
		// Type string fixed for every instance.
		super("getOfflineCallLogsCountPerUser");
	}
}
