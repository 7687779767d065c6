/*
 * Adds a call id to the shared command encoding that the concrete call commands extend. Each level
 * writes its parent's fields first and then its own, and each readFrom mirrors that order, so
 * writer and reader stay aligned field by field.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.CallCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class CallCommandStub extends CommCommandStub implements CallCommandInternal {

    private String _callId;

    protected CallCommandStub(String commandName) {
	super(commandName);
    }

    public void setCallId(String callId) {
	_callId = callId;
    }

    public String getCallId() {
	return _callId;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
	super.writeTo(outputStream);
	DataOutputStream out = new DataOutputStream(outputStream);
	// writeUTF emits a two-byte length and then modified UTF-8 bytes, so "c1" becomes 00 02 63 31.
	// A string longer than 65535 encoded bytes fails with UTFDataFormatException.
	out.writeUTF(getCallId());
    }

    @Override
    public void readFrom(InputStream inputStream) throws IOException {
	super.readFrom(inputStream);
	DataInputStream in = new DataInputStream(inputStream);
	setCallId(in.readUTF());
    }

    @Override
    public String toString() {
	return super.toString() + ": [callId=" + this.getCallId() + "]";
    }

}
