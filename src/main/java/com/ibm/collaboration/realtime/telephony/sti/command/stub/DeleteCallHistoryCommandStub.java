/*
 * Defines the deleteCallHistory command with no fields; unlike the admin variant it reads and
 * writes no user id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.DeleteCallHistoryCommandInternal;

/**
 * Implements the DeleteCallHistoryCommand command interface.
 */
public class DeleteCallHistoryCommandStub extends CommCommandStub
	implements DeleteCallHistoryCommandInternal
{

	/**
	 * Constructor for DeleteCallHistoryCommandStub.
	 */
	public DeleteCallHistoryCommandStub()
	{
		// Only this type string sets it apart from other commands without fields.
		super("deleteCallHistory");
	}
}
