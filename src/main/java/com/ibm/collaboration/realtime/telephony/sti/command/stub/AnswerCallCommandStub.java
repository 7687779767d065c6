package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.AnswerCallCommand;

/**
 * Implements the AnswerCallCommand command interface.
 */
public class AnswerCallCommandStub extends CallCommandStub
	implements AnswerCallCommand
{
    /**
     * Constructor for AnswerCallCommandStub.
     */
    public AnswerCallCommandStub()
    {
        // The type string "answer" is passed to CallCommandStub and names this command on the
        // wire.
        super("answer");
    }
}
