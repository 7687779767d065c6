/*
 * Records the integer reason an alternate call request failed, on top of the call data kept by
 * CallEventStub, and serializes it. The reason follows the base-class bytes as one 4-byte
 * big-endian int, and readFrom reads it back from the same position.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.AlternateCallFailedEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An events that signals that an alternate call request failed with the reason
 * specified.
 */
public class AlternateCallFailedEventStub
                            extends CallEventStub
                            implements AlternateCallFailedEventInternal {

    /**
     * Kept at 1 so that Java serialization, where it applies to this type, accepts instances
     * written under the same value.
     */
    public static final long serialVersionUID = 1;
    
    /**
     * Holds 0 until set or read; no range is checked when it is set, written or read.
     */
    private int _reason;

    public AlternateCallFailedEventStub() {
        super("alternateCallFailed");
    }
    
    public void setReason(int reason) {
        _reason = reason;
    }
    
    public int getReason() {
        return _reason;
    }
    
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        
        DataOutputStream dataStream = new DataOutputStream(out);
        dataStream.writeInt(getReason());
    }

    public void readFrom(InputStream in) throws IOException {
        super.readFrom(in);
        
        DataInputStream dataStream = new DataInputStream(in);
        setReason(dataStream.readInt());
    }

}
