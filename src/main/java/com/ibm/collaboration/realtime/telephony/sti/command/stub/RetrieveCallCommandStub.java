/*
 * Declares the "retrieveCall" command, with all fields and streaming coming unchanged from
 * CallCommandStub.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.RetrieveCallCommandInternal;

public class RetrieveCallCommandStub extends CallCommandStub implements RetrieveCallCommandInternal {

    public RetrieveCallCommandStub() {
        super("retrieveCall");
    }
}
