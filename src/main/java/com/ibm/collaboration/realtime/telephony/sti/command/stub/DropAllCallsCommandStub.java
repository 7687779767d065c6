/*
 * Defines the dropAllCalls command on CommCommandStub, where dropCall builds on CallCommandStub;
 * it adds no fields.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.DropAllCallsCommandInternal;

/**
 * Implements the DropAllCalls command interface.
 */
public class DropAllCallsCommandStub extends CommCommandStub
	implements DropAllCallsCommandInternal
{
    /**
     * Version id for Java object serialization; the stream methods shown do not use it.
     */
    public static final long serialVersionUID = 1L;
	/**
	 * Constructor for DropAllCallsCommandStub.
	 */
	public DropAllCallsCommandStub()
	{
		super("dropAllCalls");
	}
}
