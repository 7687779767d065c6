/*
 * Carries the "alternateCall" command, which is a call command that also names a paused call. It
 * extends the parent's stream encoding with one string written after all inherited fields, and
 * readFrom reads the fields back in the same order.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.AlternateCallCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AlternateCallCommandStub extends CallCommandStub implements AlternateCallCommandInternal {

    /**
     * Id of the paused call. It has no empty-string fallback, so it must be set before writeTo
     * runs, because writeUTF cannot encode null.
     */
    private String _pausedCallId;

    public AlternateCallCommandStub() {
	super("alternateCall");
    }

    @Override
    public void setPausedCallId(String pausedCallId) {
	_pausedCallId = pausedCallId;
    }

    @Override
    public String getPausedCallId() {
	return _pausedCallId;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
	super.writeTo(outputStream);
	DataOutputStream out = new DataOutputStream(outputStream);
	out.writeUTF(getPausedCallId());
    }

    @Override
    public void readFrom(InputStream inputStream) throws IOException {
	// The parent reads first so that the paused call id is taken from where writeTo put it: after
	// the comm user id and the call id.
	super.readFrom(inputStream);
	DataInputStream in = new DataInputStream(inputStream);
	this.setPausedCallId(in.readUTF());
    }

}
