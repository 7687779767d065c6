/*
 * Holds the id of a stopped conference for a "conferenceStopped" event. writeTo appends the id
 * after the base-class data as one modified UTF-8 string, and readFrom reads it back from the same
 * place after the base class has read its part.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceStoppedEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An event which signals that a conference has been stopped.
 *
 */
public class ConferenceStoppedEventStub
                            extends STIEventImpl
                            implements ConferenceStoppedEventInternal {

    /**
     * Null until set or read, and getConferenceId adds no default, so it must be set before
     * writeTo.
     */
    private String _conferenceId;
    
    public ConferenceStoppedEventStub() {
        super("conferenceStopped");
    }

    public void setConferenceId(String conferenceId) {
        _conferenceId = conferenceId;    
    }
    
    public String getConferenceId() {
        return _conferenceId;
    }
    
    public void readFrom(InputStream in) throws IOException {
        super.readFrom(in);
        
        DataInputStream dataIn = new DataInputStream(in);
        setConferenceId(dataIn.readUTF());
    }

    /**
     * The base part goes first because readFrom expects the conference id only after the
     * base-class bytes.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        
        DataOutputStream dataOut = new DataOutputStream(out);
        dataOut.writeUTF(getConferenceId());
    }

}
