/*
 * Defines the getPreferredTarget command with no fields; its serialized form is entirely inherited
 * from CommCommandStub.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.GetPreferredTargetCommandInternal;

/**
 * Implements the GetPreferredTargetCommand command interface.
 */
public class GetPreferredTargetCommandStub extends CommCommandStub
	implements GetPreferredTargetCommandInternal
{

	/**
	 * Constructor for GetPreferredTargetCommandStub.
	 */
	public GetPreferredTargetCommandStub()
	{
		// The type string is the only value this class supplies.
		super("getPreferredTarget");
	}
}
