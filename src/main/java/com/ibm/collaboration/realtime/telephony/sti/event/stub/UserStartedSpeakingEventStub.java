/*
 * Records which user started speaking in which conference for a "userStartedSpeaking" event. After
 * the base-class data it serializes the user id and then the conference id, each as a modified
 * UTF-8 string, and readFrom reads them in that same order.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.UserStartedSpeakingEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An event that signals that a user started speaking in a conference call.
 * 
 * 
 */
public class UserStartedSpeakingEventStub extends STIEventImpl implements UserStartedSpeakingEventInternal {

    /**
     * Neither id has a default, so both must be set before writeTo, or writeUTF throws on null.
     */
    private String _userId;

    private String _conferenceId;

    public UserStartedSpeakingEventStub() {
        super("userStartedSpeaking");
    }

    public void setUserId(String userId) {
        _userId = userId;
    }

    public void setConferenceId(String conferenceId) {
        _conferenceId = conferenceId;
    }

    public String getUserId() {
        return _userId;
    }

    public String getConferenceId() {
        return _conferenceId;
    }

    /**
     * The order of the two reads must match writeTo; swapping either side would exchange the user
     * id and the conference id without raising an error.
     */
    public void readFrom(InputStream in) throws IOException {
        super.readFrom(in);

        DataInputStream dataIn = new DataInputStream(in);
        setUserId(dataIn.readUTF());
        setConferenceId(dataIn.readUTF());
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        DataOutputStream dataOut = new DataOutputStream(out);
        dataOut.writeUTF(getUserId());
        dataOut.writeUTF(getConferenceId());
    }

}
