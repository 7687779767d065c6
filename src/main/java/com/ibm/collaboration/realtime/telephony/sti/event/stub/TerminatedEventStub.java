/*
 * Adds a text reason for a disconnected call to the data of CallEventStub, for a "terminated"
 * event. writeTo appends the reason as one modified UTF-8 string after the base-class bytes, and
 * readFrom reads it back at that position.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.TerminatedEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An event that signals that the specified call has been disconnected with a
 * specific reason.
 * 
 * 
 */
public class TerminatedEventStub
                        extends CallEventStub
                        implements TerminatedEventInternal {

    /**
     * Kept at 1 so that Java serialization, where it applies to this type, accepts instances
     * written under the same value.
     */
    public static final long serialVersionUID = 1;
    
    private String _reason;
    
    public TerminatedEventStub() {
        super("terminated");
    }

    public void setReason(String reason) {
        _reason = reason;    
    }
    
    /**
     * An unset reason becomes "normal" and is stored, so an event built without a reason
     * serializes with that value.
     */
    public String getReason() {
        if (_reason == null) {
            _reason = "normal";
        }
        return _reason;
    }
   
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        
        DataOutputStream dataStream = new DataOutputStream(out);
        dataStream.writeUTF(getReason());
    }

    /**
     * After reading, the reason is whatever string the writer sent, which may differ from
     * "normal".
     */
    public void readFrom(InputStream in) throws IOException {
        super.readFrom(in);
        
        DataInputStream dataStream = new DataInputStream(in);
        setReason(dataStream.readUTF());
    }
}
