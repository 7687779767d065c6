package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.DetachCommCommand;

/**
* DetachCommCommandStub implements the DetachCommCommand interface.
*/
public class DetachCommCommandStub extends CommCommandStub
	implements DetachCommCommand
{
	public static final long serialVersionUID = 1L;

	/**
	* Construct a detachComm command.
	*/
	public DetachCommCommandStub()
	{
		// The type string for this command; only the base fields are serialized.
		super("detachComm");
	}
}
