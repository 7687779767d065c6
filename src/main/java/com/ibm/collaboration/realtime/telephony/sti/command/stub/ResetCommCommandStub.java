/*
 * Declares the "resetComm" command, which adds no fields of its own and streams only what
 * CommCommandStub streams.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.ResetCommCommandInternal;

public class ResetCommCommandStub extends CommCommandStub implements ResetCommCommandInternal {

    /**
     * Constructor.
     */
    public ResetCommCommandStub()
    {
        super("resetComm");
    }
}
