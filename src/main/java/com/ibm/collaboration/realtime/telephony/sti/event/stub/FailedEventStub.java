/*
 * Reports a failed call operation, as whatever CallEventStub writes for the call, then three UTF
 * strings: reason, operation and call state. writeTo and readFrom must keep that order, since the
 * three strings are read back by position only.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.FailedEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A call operation failed: after the call-event fields come the reason, the operation and the
 * call state, each as a string ("" for none).
 */
public class FailedEventStub extends CallEventStub implements FailedEventInternal {

	public static final long serialVersionUID = 1L;

	private String _reason;
	private String _operation;
	private String _state;

	public FailedEventStub() {
		super("failed");
	}

	public String getReason() { return _reason; }
	public void setReason(String value) { _reason = value; }
	public String getOperation() { return _operation; }
	public void setOperation(String value) { _operation = value; }
	public String getState() { return _state; }
	public void setState(String value) { _state = value; }

	public void writeTo(OutputStream stream) throws IOException {
		super.writeTo(stream);
		DataOutputStream dataOut = new DataOutputStream(stream);
		// Each null string is written as "", so a field the sender left unset reads back as "" and
		// not as null.
		dataOut.writeUTF(_reason == null ? "" : _reason);
		dataOut.writeUTF(_operation == null ? "" : _operation);
		dataOut.writeUTF(_state == null ? "" : _state);
	}

	public void readFrom(InputStream stream) throws IOException {
		super.readFrom(stream);
		DataInputStream dataIn = new DataInputStream(stream);
		// Reads in the write order of reason, operation, state; after a read none of the three is
		// null.
		setReason(dataIn.readUTF());
		setOperation(dataIn.readUTF());
		setState(dataIn.readUTF());
	}
}
