/*
 * Defines the getConferences command, which overrides nothing and so sends only what
 * CommCommandStub writes.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.GetConferencesCommandInternal;

/**
 * Implements the GetConferences command interface.
 */
public class GetConferencesCommandStub extends CommCommandStub
	implements GetConferencesCommandInternal
{

	/**
	 * Constructor for GetConferencesCommandStub.
	 */
	public GetConferencesCommandStub()
	{
		// Type string that identifies this request.
		super("getConferences");
	}

}
