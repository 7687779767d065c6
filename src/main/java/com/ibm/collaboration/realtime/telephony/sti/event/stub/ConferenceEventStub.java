/*
 * Adds a user id to the call event data of CallEventStub, for conference events whose name is
 * supplied by the caller of the constructor. The user id is serialized as one modified UTF-8
 * string right after the base-class bytes. A subclass that calls super first and then appends its
 * own fields places them after the user id.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConferenceEventStub
                        extends CallEventStub implements ConferenceEventInternal {

    public static final long serialVersionUID = 1;
    
    /**
     * Must be non-null before writeTo, since getUserId supplies no default; readFrom always sets
     * it.
     */
    private String _userId;
    
    /**
     * Protected, so only subclasses or code in this package create instances, each passing its own
     * event name.
     */
    protected ConferenceEventStub(String eventName) {
        super(eventName);
    }
    
    public void setUserId(String userId) {
        _userId = userId;
    }
    
    public String getUserId() {
        return _userId;
    }
    
    public void readFrom(InputStream in) throws IOException {
        super.readFrom(in);

        DataInputStream dataIn = new DataInputStream(in);        
        setUserId(dataIn.readUTF());
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        DataOutputStream dataOut = new DataOutputStream(out);        
        dataOut.writeUTF(getUserId());
    }

}
