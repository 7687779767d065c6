/*
 * Sends the user's devices as whatever STIEventImpl writes, then an int count and each device in
 * its own wire form. readFrom reads the count first and then fills exactly that many new
 * DeviceImpl objects from the same stream, so both methods must keep this order.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.device.Device;
import com.ibm.collaboration.realtime.telephony.sti.device.DeviceImpl;
import com.ibm.collaboration.realtime.telephony.sti.device.DeviceInternal;
import com.ibm.collaboration.realtime.telephony.sti.event.DeviceListEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The user's devices as the server knows them: a count, then each device in its own wire form.
 */
public class DeviceListEventStub extends STIEventImpl implements DeviceListEventInternal {

	public static final long serialVersionUID = 1L;

	/**
	 * Starts empty, and the setter turns null into an empty array, so writeTo never has to check
	 * for null.
	 */
	private DeviceInternal[] _devices = new DeviceInternal[0];

	public DeviceListEventStub() {
		super("deviceList");
	}

	public Device[] getDevices() { return _devices; }
	public void setDevices(DeviceInternal[] value) { _devices = value == null ? new DeviceInternal[0] : value; }

	public void writeTo(OutputStream stream) throws IOException {
		super.writeTo(stream);
		DataOutputStream dataOut = new DataOutputStream(stream);
		// With no devices only the count 0 is written, and readFrom then yields an empty array.
		dataOut.writeInt(_devices.length);
		for (DeviceInternal device : _devices)
			device.writeTo(dataOut);
	}

	public void readFrom(InputStream stream) throws IOException {
		super.readFrom(stream);
		DataInputStream dataIn = new DataInputStream(stream);
		DeviceInternal[] devices = new DeviceInternal[dataIn.readInt()];
		for (int i = 0; i < devices.length; i++) {
			// Each device read back is a fresh DeviceImpl filled by its own readFrom, whatever
			// class the sender held.
			devices[i] = new DeviceImpl();
			devices[i].readFrom(dataIn);
		}
		setDevices(devices);
	}
}
