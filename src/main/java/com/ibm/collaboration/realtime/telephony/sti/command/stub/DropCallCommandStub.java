/*
 * Defines the dropCall command on CallCommandStub, so it inherits whatever per-call data that
 * class reads and writes.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.DropCallCommandInternal;

/**
 * Implements the DropCall command interface.
 */
public class DropCallCommandStub extends CallCommandStub 
	implements DropCallCommandInternal
{
	/**
	 * Java serialization version id, not used by readFrom or writeTo.
	 */
	public static final long serialVersionUID = 1L;
	/**
	 * Constructor for DropCallCommandStub.
	 */
	public DropCallCommandStub()
	{
		super("dropCall");
	}
}
