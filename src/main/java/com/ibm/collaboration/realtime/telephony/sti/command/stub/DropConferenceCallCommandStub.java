/*
 * Encodes the "dropConferenceCall" command: the inherited comm user id and parent fields, then a
 * conference id string.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.DropConferenceCallCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DropConferenceCallCommandStub extends CommCommandStub implements DropConferenceCallCommandInternal {

    public static final long serialVersionUID = 8L;

    /**
     * Conference id with no fallback value. It must be set before writeTo, since writeUTF rejects
     * null with a NullPointerException.
     */
    private String _conferenceId;

    public DropConferenceCallCommandStub() {
	super("dropConferenceCall");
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
	// This field is appended last, so a reader has to consume the parent fields first. readFrom
	// does that by calling super before it reads the id.
	out.writeUTF(getConferenceId());
    }

    @Override
    public void readFrom(InputStream inputStream) throws IOException {
	super.readFrom(inputStream);
	DataInputStream in = new DataInputStream(inputStream);
	setConferenceId(in.readUTF());
    }

}
