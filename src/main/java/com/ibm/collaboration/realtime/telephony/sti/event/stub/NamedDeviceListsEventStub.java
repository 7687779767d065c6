/*
 * Sends the user's named device lists as whatever STIEventImpl writes, then an int count and each
 * list in its own wire form. readFrom reads the count, creates that many NamedDeviceListImpl
 * objects and lets each read its own fields from the same stream, so the order of the two methods
 * must match.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceListImpl;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceListInternal;
import com.ibm.collaboration.realtime.telephony.sti.event.NamedDeviceListsEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The user's named device lists (devices rung together): a count, then each list in its own
 * wire form.
 */
public class NamedDeviceListsEventStub extends STIEventImpl implements NamedDeviceListsEventInternal {

	public static final long serialVersionUID = 1L;

	/**
	 * Starts empty, and the setter turns null into an empty array, so writeTo can always write a
	 * count.
	 */
	private NamedDeviceListInternal[] _lists = new NamedDeviceListInternal[0];

	public NamedDeviceListsEventStub() {
		super("namedDeviceLists");
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public NamedDeviceList[] getDeviceLists() { return _lists; }
	public void setDeviceLists(NamedDeviceListInternal[] value) { _lists = value == null ? new NamedDeviceListInternal[0] : value; }

	public void writeTo(OutputStream stream) throws IOException {
		super.writeTo(stream);
		DataOutputStream dataOut = new DataOutputStream(stream);
		// With no lists only the count 0 is written, and readFrom then yields an empty array.
		dataOut.writeInt(_lists.length);
		for (NamedDeviceListInternal list : _lists)
			list.writeTo(dataOut);
	}

	public void readFrom(InputStream stream) throws IOException {
		super.readFrom(stream);
		DataInputStream dataIn = new DataInputStream(stream);
		NamedDeviceListInternal[] lists = new NamedDeviceListInternal[dataIn.readInt()];
		for (int i = 0; i < lists.length; i++) {
			// Each list read back is a fresh NamedDeviceListImpl, whatever class the sender held.
			lists[i] = new NamedDeviceListImpl();
			lists[i].readFrom(dataIn);
		}
		setDeviceLists(lists);
	}
}
