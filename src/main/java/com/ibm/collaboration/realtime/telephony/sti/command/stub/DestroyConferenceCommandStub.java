/*
 * Encodes the "destroyConferenceCall" command as the comm command fields followed by one
 * conference id string, and decodes it in the same order.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.DestroyConferenceCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DestroyConferenceCommandStub extends CommCommandStub implements DestroyConferenceCommandInternal {

    /**
     * There is no default here. Unlike the getters that fall back to an empty string,
     * getConferenceId can return null, and writeTo then throws NullPointerException from writeUTF.
     */
    private String _conferenceId;

    public DestroyConferenceCommandStub() {
	super("destroyConferenceCall");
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
	// This read must come after the parent's, so that the conference id is taken from the bytes
	// that follow the comm user id.
	super.readFrom(inputStream);
	DataInputStream in = new DataInputStream(inputStream);
	setConferenceId(in.readUTF());
    }

}
