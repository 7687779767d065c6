/*
 * Defines the clearJoinConference command; it adds no fields and inherits all reading and writing
 * from CommCommandStub.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.ClearJoinConferenceCommandInternal;

/**
 * Implements the ClearJoinConferenceCommandInternal command interface.
 */
public class ClearJoinConferenceCommandStub extends CommCommandStub
	implements ClearJoinConferenceCommandInternal
{
	/**
	 * Constructor for ClearJoinConferenceCommandStub.
	 */
	public ClearJoinConferenceCommandStub()
	{
		// The type string is the only data this class supplies.
		super("clearJoinConference");
	}


}
