package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.LogUserSessionCommandInternal;

/**
 * This is the stub class used to send information to the communications proxy/adapter for
 * logging purposes.
 */
public class LogUserSessionCommandStub extends CommCommandStub implements LogUserSessionCommandInternal {

    /**
     * @see CommCommandStub#CommCommandStub(String)
     */
    public LogUserSessionCommandStub() {
        // The type string "logUserSession" is the only thing this stub adds. No extra fields are
        // streamed.
        super("logUserSession");
    }

}
