/*
 * Encodes a conference command, under the name given to the base constructor, as the comm command
 * fields followed by a conference id string.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.LockConferenceCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LockConferenceCommandStub extends CommCommandStub implements LockConferenceCommandInternal {

    public static final long serialVersionUID = 6L;

    /**
     * The id has no empty-string fallback. Setting it before writeTo is required, because writeUTF
     * cannot encode null.
     */
    private String _conferenceId;

    public LockConferenceCommandStub() {
	super("unlockConference");
    }

    @Override
    public void setConferenceId(String conferenceId) {
	_conferenceId = conferenceId;
    }

    @Override
    public String getConferenceId() {
	return _conferenceId;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
	super.writeTo(outputStream);
	DataOutputStream out = new DataOutputStream(outputStream);
	out.writeUTF(getConferenceId());
    }

    @Override
    public void readFrom(InputStream inputStream) throws IOException {
	// Calling super first keeps the read position matched to writeTo, so the conference id comes
	// from the bytes after the comm user id.
	super.readFrom(inputStream);
	DataInputStream in = new DataInputStream(inputStream);
	setConferenceId(in.readUTF());
    }

}
