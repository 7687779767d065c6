/*
 * Holds a device id and two flags, force and pin. After the superclass's data it writes them as
 * one UTF string followed by two booleans, and readFrom reads them back in that order.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.SetPinDeviceCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetPinDeviceCommandStub extends CommCommandStub implements SetPinDeviceCommandInternal {
	private String _deviceId = null;
	private boolean _force = false;
	private boolean _pin = false;
	
	public SetPinDeviceCommandStub() {
		super("setPinDevice");
	}

	public void setDeviceId(String deviceId) {
		_deviceId = deviceId;
	}

	public String getDeviceId() {
		return _deviceId;
	}

	public void setForce(boolean force) {
		_force = force;
	}

	public boolean isForce() {
		return _force;
	}
	
	public void setPin(boolean pin) {
		_pin = pin;
	}

	public boolean isPin() {
		return _pin;
	}

	// ----- Serialization --------------------------------------------

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);

		DataOutputStream dout = new DataOutputStream(out);
		// writeUTF cannot take null, so a missing id is sent as NO_ID. readFrom stores whatever
		// string arrives, so a reader sees NO_ID rather than null.
		if(getDeviceId() != null)
			dout.writeUTF(getDeviceId());
		else
			dout.writeUTF(NO_ID);
		dout.writeBoolean(isForce());
		dout.writeBoolean(isPin());
	}

	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);

		DataInputStream din = new DataInputStream(in);
		setDeviceId(din.readUTF());
		setForce(din.readBoolean());
		setPin(din.readBoolean());
	}

	/**
	 * Sentinel written in place of a null device id.
	 */
	private static final String NO_ID = "_$_NO_ID";
	
}
