/*
 * Base of the comm commands here. It passes the command name up to its parent and adds a comm user
 * id to the encoding, written directly after whatever the parent class writes.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.CommCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class CommCommandStub extends STICommandImpl implements CommCommandInternal {

    private String _commUserId;

    protected CommCommandStub(String commandName) {
	super(commandName);
    }

    public void setCommUserId(String commUserId) {
	_commUserId = commUserId;
    }

    public String getCommUserId() {
	return _commUserId;
    }

    @Override
    public void writeTo(OutputStream stream) throws IOException {
	super.writeTo(stream);
	// A new DataOutputStream at each level is enough because it writes straight through to the
	// given stream, so no bytes are held back between the levels' writes.
	DataOutputStream out = new DataOutputStream(stream);
	out.writeUTF(getCommUserId());
    }

    @Override
    public void readFrom(InputStream stream) throws IOException {
	super.readFrom(stream);
	// DataInputStream keeps no read-ahead buffer, so wrapping the stream again here consumes only
	// this field's bytes and leaves the rest for subclasses.
	DataInputStream in = new DataInputStream(stream);
	setCommUserId(in.readUTF());
    }

}
