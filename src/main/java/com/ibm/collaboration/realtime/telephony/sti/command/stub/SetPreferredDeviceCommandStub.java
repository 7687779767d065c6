/*
 * Carries one device and a notifications flag. writeTo lets the device write itself and then
 * appends a boolean. readFrom fills a fresh DeviceImpl from the stream and then reads that
 * boolean. getDevice creates an empty DeviceImpl when none is held, so writeTo always has a device
 * to write.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.SetPreferredDeviceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.device.Device;
import com.ibm.collaboration.realtime.telephony.sti.device.DeviceImpl;
import com.ibm.collaboration.realtime.telephony.sti.device.DeviceInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetPreferredDeviceCommandStub extends CommCommandStub implements SetPreferredDeviceCommandInternal {
	private DeviceInternal _device;
	private boolean _notificationsEnabled;

	public SetPreferredDeviceCommandStub() {
		super("setPreferredDevice");
	}

	public void setDevice(Device device) {
		// null and any device that is not a DeviceInternal are ignored, and whatever device was
		// held before stays in place.
		if (device instanceof DeviceInternal) {
			_device = (DeviceInternal) device;
		}
	}

	public Device getDevice() {
		if (_device == null) {
			_device = new DeviceImpl();
		}
		return _device;
	}

	public boolean areNotificationsEnabled() {
		return _notificationsEnabled;
	}

	public void setAreNotificationsEnabled(boolean areNotificationsEnabled) {
		_notificationsEnabled = areNotificationsEnabled;
	}

	// ----- Serialization --------------------------------------------

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		((DeviceInternal)getDevice()).writeTo(out);
		DataOutputStream dout = new DataOutputStream(out);
		dout.writeBoolean(areNotificationsEnabled());
	}

	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);
		DeviceInternal device = new DeviceImpl();
		// Reads from the raw stream. DataInputStream wraps it without buffering, so the boolean
		// read afterwards is the byte that follows the device.
		device.readFrom(in);
		setDevice(device);

		DataInputStream din = new DataInputStream(in);
		setAreNotificationsEnabled(din.readBoolean());
	}
}
