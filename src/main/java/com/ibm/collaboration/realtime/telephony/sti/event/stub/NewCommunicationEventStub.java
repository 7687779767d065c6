/*
 * Adds a conference id to the call event data of CallEventStub for a "newCommunication" event.
 * writeTo always appends the id as a modified UTF-8 string, using the empty string when none is
 * set. readFrom treats that trailing string as optional.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.NewCommunicationEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An event that signals that communication with the specified remote address
 * has started.
 * 
 * 
 */
public class NewCommunicationEventStub
                            extends CallEventStub
                            implements NewCommunicationEventInternal {

    private String _conferenceId;

    public static final long serialVersionUID = 1;
    
    public NewCommunicationEventStub() {
        super("newCommunication");
    }

    public void setConferenceId(String conferenceId) {
        _conferenceId = conferenceId;
    }

    /**
     * Null becomes the empty string and is stored, so a call with no conference still serializes.
     */
    public String getConferenceId() {
        if (_conferenceId == null) {
            _conferenceId = "";
        }
        return _conferenceId;
    }
    
    public void readFrom(InputStream in) throws IOException {
        super.readFrom(in);

        DataInputStream dataStream = new DataInputStream(in);
        // Any failure while reading the id, including an IOException such as reaching the end of
        // the stream, is swallowed. The field then keeps its earlier value, and getConferenceId
        // returns the empty string if that value was null.
        try {
            setConferenceId(dataStream.readUTF());
        } catch (Exception e) {
            // a missing conference id is ignored
        }
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        DataOutputStream dataStream = new DataOutputStream(out);
        dataStream.writeUTF(getConferenceId());
    }

}
