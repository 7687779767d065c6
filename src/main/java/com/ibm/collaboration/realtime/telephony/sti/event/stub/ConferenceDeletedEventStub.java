/*
 * Holds the id of a deleted conference resource for a "conferenceDeleted" event and serializes it
 * after the base-class data as one modified UTF-8 string.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceDeletedEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An event which signals that a conferencing resource has been deleted.
 *
 */
public class ConferenceDeletedEventStub extends STIEventImpl implements ConferenceDeletedEventInternal {

    /**
     * Stays null until set or read, and writeTo passes it straight to writeUTF, so it must be set
     * before writing.
     */
    private String _conferenceId;
    
    public ConferenceDeletedEventStub() {
        super("conferenceDeleted");
    }

    public void setConferenceId(String conferenceId) {
        _conferenceId = conferenceId;
    }
    
    public String getConferenceId() {
        return _conferenceId;
    }

    /**
     * Reads the base part first so the stream is positioned at the conference id, matching the
     * order used by writeTo.
     */
    public void readFrom(InputStream in) throws IOException {
        super.readFrom(in);
        
        DataInputStream dataIn = new DataInputStream(in);
        setConferenceId(dataIn.readUTF());
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        
        DataOutputStream dataOut = new DataOutputStream(out);
        dataOut.writeUTF(getConferenceId());
    }

}
