/*
 * Carries a new-connection call event with a reason string and a conference-device flag, written
 * after the fields that CallEventStub writes. writeTo and readFrom keep the same order: the base
 * fields, then the reason as modified UTF-8, then one boolean byte.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.NewConnectionEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stub implementation of the NewConnectionEvent interface.
 */
public class NewConnectionEventStub extends CallEventStub implements NewConnectionEventInternal {

	private String _reason;
	private boolean _conferenceDevice;

	/**
	 * Default constructor.
	 */
	public NewConnectionEventStub() {
		super("newConnection");
	}

	public void setReason(String reason) {
		_reason = reason;
	}

	public String getReason() {
		// A null reason is replaced by an empty string and stored, so writeTo never passes null to
		// writeUTF.
		if (_reason == null) {
			_reason = "";
		}
		return _reason;
	}
	
	public boolean isConferenceDevice() {
		return _conferenceDevice;
	}

	public void setConferenceDevice(boolean isConferenceDevice) {
		_conferenceDevice = isConferenceDevice;
	}
	
	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);
		DataInputStream dataIn = new DataInputStream(in);

		setReason(dataIn.readUTF());
		// the message may not include _conferenceDevice
		try { 
			// If the stream ends after the reason, readBoolean throws and the catch swallows it,
			// so a newly built object keeps false.
			setConferenceDevice(dataIn.readBoolean());
		} catch (Exception e) {
			// do nothing, _conferenceDevice keeps its current value
		}
	}

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		DataOutputStream dataOut = new DataOutputStream(out);
		dataOut.writeUTF(getReason());
		dataOut.writeBoolean(isConferenceDevice());
	}

}
