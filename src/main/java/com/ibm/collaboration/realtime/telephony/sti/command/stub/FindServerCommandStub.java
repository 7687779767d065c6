package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.FindServerCommandInternal;

/**
 * Implements the FindServerCommand command interface.
 */
public class FindServerCommandStub
	extends STICommandImpl
	implements FindServerCommandInternal
{
	/**
	 * findServer command type as a String.
	 */
	public static final String TYPE = "findServer";

	public static final long serialVersionUID = 1L;
	
    /**
	 * Constructor for FindServerCommandStub.
	 */
	public FindServerCommandStub()
	{
		// Extends STICommandImpl instead of CommCommandStub, and uses the public TYPE constant.
		super(TYPE);
	}
}
