/*
 * Declares the "holdCall" command, with fields and streaming inherited unchanged from
 * CallCommandStub.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.HoldCallCommandInternal;

public class HoldCallCommandStub extends CallCommandStub implements HoldCallCommandInternal {

    public HoldCallCommandStub() {
        super("holdCall");
    }
}
