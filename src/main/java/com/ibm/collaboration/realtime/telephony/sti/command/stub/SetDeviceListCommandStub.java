/*
 * Carries a device list and a request id through a byte stream, after the superclass's own data.
 * writeTo sends an int device count, each device's own encoding, then the request id as an int.
 * readFrom reads the same order back and accepts a stream that ends before the request id. The
 * device list is created lazily and shared by setDevices, getDevices and readFrom, so each of them
 * adds to what is already held.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.SetDeviceListCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.device.Device;
import com.ibm.collaboration.realtime.telephony.sti.device.DeviceImpl;
import com.ibm.collaboration.realtime.telephony.sti.device.DeviceInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SetDeviceListCommandStub extends CommCommandStub implements SetDeviceListCommandInternal {
	
	/**
	 * Null until set or read; getRequestId turns null into 0, so an unset id is written as 0.
	 */
	private Integer _requestId;
	private List _deviceList;

	public SetDeviceListCommandStub() {
		super("setDeviceList");
	}

	/**
	 * Appends to the held list instead of replacing it, so two calls with two devices each leave
	 * four.
	 */
	public void setDevices(Device[] devices) {
		getDeviceList().addAll(Arrays.asList(devices));
	}

	public Device[] getDevices() {
		// The target array is DeviceImpl[], so every held device must be a DeviceImpl or toArray
		// throws ArrayStoreException.
		return (Device[]) getDeviceList().toArray(new DeviceImpl[getDeviceList().size()]);
	}

	// ----- Call Request ID ------------------------------------------

	public void setRequestId(Integer requestId) {
		_requestId = requestId;
	}

	public Integer getRequestId() {
		if (_requestId == null) _requestId = new Integer(0);
		return _requestId;
	}

	// ----- Serialization --------------------------------------------

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);

		DataOutputStream dout = new DataOutputStream(out);
		dout.writeInt(getDeviceList().size());
		for (DeviceInternal device : (List<DeviceInternal>) getDeviceList())
			device.writeTo(dout);
		dout.writeInt(getRequestId());
	}

	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);

		DataInputStream din = new DataInputStream(in);
		int deviceCount = din.readInt();
		for (int i=0; i<deviceCount; i++) {
			DeviceInternal device = new DeviceImpl();
			device.readFrom(din);
			addDevice(device);
		}

		try {
			// mark and reset need a stream whose markSupported is true; otherwise the reset in the
			// finally block throws IOException.
			din.mark(4);	// the request id may be absent
			setRequestId(new Integer(din.readInt()));
			// After a full read this second mark makes the finally reset land where reading
			// stopped, so the id bytes are not read again; on EOF the reset instead rewinds to
			// before the partial read.
			din.mark(4);
		} catch (EOFException e) {
			// ignore
		} finally {
			din.reset();
		}
	}
	
	// ----- Implementation Methods -----------------------------------
	
	private void addDevice(Device device) {
		getDeviceList().add(device);
	}
	
	private List getDeviceList() {
		if (_deviceList == null)
			_deviceList = new LinkedList();

		return _deviceList;
	}
}
