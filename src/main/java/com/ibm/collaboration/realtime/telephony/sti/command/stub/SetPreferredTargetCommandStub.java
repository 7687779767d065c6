/*
 * Carries a target id and a target type. They are written after the superclass's data as two UTF
 * strings and read back in the same order.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.SetPreferredTargetCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetPreferredTargetCommandStub extends CommCommandStub implements SetPreferredTargetCommandInternal {
	
	private String _targetId;
	private String _targetType;

	public SetPreferredTargetCommandStub() {
		super("setPreferredTarget");
	}

	// ----- Target Id ------------------------------------------------

	public void setTargetId(String targetId) {
		_targetId = targetId;
	}

	/**
	 * Null becomes the empty string here, so writeTo never passes null to writeUTF.
	 */
	public String getTargetId() {
		if (_targetId == null)
			_targetId = "";
		return _targetId;
	}

	// ----- Target Type ----------------------------------------------

	public String getTargetType() {
		// An unset type defaults to SINGLE_DEVICE, both for callers and on the wire.
		if (_targetType == null)
			_targetType = "SINGLE_DEVICE";
		return _targetType;
	}

	public void setTargetType(String targetType) {
		_targetType = targetType;
	}

	// ----- Serialization --------------------------------------------

	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);

		DataInputStream din = new DataInputStream(in);
		// Values read here replace the defaults; an empty id that is read is kept as the empty
		// string.
		setTargetId(din.readUTF());
		setTargetType(din.readUTF());
	}

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);

		DataOutputStream dout = new DataOutputStream(out);
		dout.writeUTF(getTargetId());
		dout.writeUTF(getTargetType());
	}
}
