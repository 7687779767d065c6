/*
 * Encodes the "setClientDebugging" command as the comm command fields plus one enabled flag.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.SetClientDebuggingCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetClientDebuggingCommandStub extends CommCommandStub implements SetClientDebuggingCommandInternal {

    /**
     * Stays false until it is set or read from a stream.
     */
    private boolean _enabled;
    public static final long serialVersionUID = 1L;

    public SetClientDebuggingCommandStub() {
	super("setClientDebugging");
    }

    @Override
    public void setEnabled(boolean enabled) {
	_enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
	return _enabled;
    }

    @Override
    public void readFrom(InputStream inputStream) throws IOException {
	super.readFrom(inputStream);
	DataInputStream in = new DataInputStream(inputStream);
	// readBoolean treats any nonzero byte as true. writeTo emits exactly one byte, 01 for true and
	// 00 for false, so enabled=true adds 01 after the parent fields.
	setEnabled(in.readBoolean());
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
	super.writeTo(outputStream);
	DataOutputStream out = new DataOutputStream(outputStream);
	out.writeBoolean(isEnabled());
    }

}
