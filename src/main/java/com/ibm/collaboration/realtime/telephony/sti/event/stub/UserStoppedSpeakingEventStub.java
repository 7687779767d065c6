/*
 * Holds the user and conference identifiers of a user-stopped-speaking event and serializes them
 * after the base event's own data. readFrom and writeTo must mirror each other: base fields first,
 * then the user id, then the conference id, each in modified UTF-8 with a two-byte length prefix.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.UserStoppedSpeakingEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * STI event indicating user has stopped speaking <br>
 * <p>
 * Contains the following attributes:<br>
 * <ol>
 * <li>user identity
 * <li>conference identifier
 * </ol>
 *
 */
public class UserStoppedSpeakingEventStub extends STIEventImpl implements UserStoppedSpeakingEventInternal
{
    private String _userId;
    private String _conferenceId;

    public 
    UserStoppedSpeakingEventStub() 
    {
        // Passes the fixed event type name to the base event.
        super("userStoppedSpeaking");
    }

    public void 
    setUserId(String userId) 
    {
        this._userId = userId;
    }

    public void 
    setConferenceId(String conferenceId) 
    {
        this._conferenceId = conferenceId;
    }

    public String 
    getUserId() 
    {
        return this._userId;
    }

    public String 
    getConferenceId() 
    {
        return this._conferenceId;
    }

    public void
    readFrom(InputStream inStream) 
      throws IOException
    {
        super.readFrom(inStream);
        DataInputStream dataIn = new DataInputStream(inStream);
        // Reads in the same order writeTo writes; a stream that ends early makes readUTF throw
        // EOFException.
        setUserId(dataIn.readUTF());
        setConferenceId(dataIn.readUTF());
    }

    public void
    writeTo(OutputStream outStream)
      throws IOException
    {
        super.writeTo(outStream);
        DataOutputStream dataOut = new DataOutputStream(outStream);
        // Both ids must be set first, since writeUTF throws NullPointerException on null and
        // UTFDataFormatException past 65535 encoded bytes.
        dataOut.writeUTF(getUserId());
        dataOut.writeUTF(getConferenceId());
    }
}
