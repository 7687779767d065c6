/*
 * Defines the getCalls command with no fields; its stream form is exactly that of CommCommandStub.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.GetCallsCommandInternal;

/**
 * Implements the GetCalls command interface.
 */
public class GetCallsCommandStub extends CommCommandStub
	implements GetCallsCommandInternal
{
	/**
	 * Java serialization version id; the stream methods here neither read nor write it.
	 */
	public static final long serialVersionUID = 1L;
	/**
	 * Constructor for GetCallsCommandStub.
	 */
	public GetCallsCommandStub()
	{
		super("getCalls");
	}
}
