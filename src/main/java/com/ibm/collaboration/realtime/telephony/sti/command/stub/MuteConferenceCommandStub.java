/*
 * Encodes the "muteConference" command as the comm command fields plus a trailing conference id
 * string, and decodes it in the same order.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.MuteConferenceCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MuteConferenceCommandStub extends CommCommandStub implements MuteConferenceCommandInternal {

    public static final long serialVersionUID = 2L;

    /**
     * Conference id with no fallback value. Calling writeTo while it is still null throws
     * NullPointerException from writeUTF.
     */
    private String _conferenceId;

    public MuteConferenceCommandStub() {
	super("muteConference");
    }

    @Override
    public String getConferenceId() {
	return _conferenceId;
    }

    @Override
    public void setConferenceId(String conferenceId) {
	_conferenceId = conferenceId;
    }

    @Override
    public void readFrom(InputStream inputStream) throws IOException {
	// The parent consumes its fields first; only then is the next length-prefixed string read as
	// the conference id.
	super.readFrom(inputStream);
	DataInputStream in = new DataInputStream(inputStream);
	this.setConferenceId(in.readUTF());
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
	super.writeTo(outputStream);
	DataOutputStream out = new DataOutputStream(outputStream);
	out.writeUTF(this.getConferenceId());
    }

}
