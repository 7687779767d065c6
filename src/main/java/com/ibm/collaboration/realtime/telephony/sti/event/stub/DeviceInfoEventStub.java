/*
 * Answers a device query with both single devices and named device lists, tagged with the target
 * type and id they were asked for. On the wire, after whatever STIEventImpl writes, come the
 * target type, the target id, an int count of devices, the devices, an int count of lists and the
 * lists. readFrom reads these in exactly that order, and each device or list reads and writes its
 * own fields on the shared stream.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.device.Device;
import com.ibm.collaboration.realtime.telephony.sti.device.DeviceImpl;
import com.ibm.collaboration.realtime.telephony.sti.device.DeviceInternal;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceListImpl;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceListInternal;
import com.ibm.collaboration.realtime.telephony.sti.event.DeviceInfoEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Devices and named device lists in one answer, with the target (type and id) they were asked
 * for. Wire order: target type, target id, device count and devices, list count and lists.
 */
public class DeviceInfoEventStub extends STIEventImpl implements DeviceInfoEventInternal {

	public static final long serialVersionUID = 1L;

	/**
	 * Both arrays start empty, and their setters turn null into an empty array, so writeTo can
	 * always take their lengths.
	 */
	private DeviceInternal[] _devices = new DeviceInternal[0];
	private NamedDeviceList[] _lists = new NamedDeviceList[0];
	private String _targetType;
	private String _targetId;

	public DeviceInfoEventStub() {
		super("deviceInfo");
	}

	/**
	 * Returns the stored array itself, so changes the caller makes to it show up in this event.
	 */
	public Device[] getDevices() { return _devices; }
	public void setDevices(DeviceInternal[] value) { _devices = value == null ? new DeviceInternal[0] : value; }
	public NamedDeviceList[] getNamedDeviceLists() { return _lists; }
	public void setNamedDeviceLists(NamedDeviceList[] value) { _lists = value == null ? new NamedDeviceList[0] : value; }
	public String getTargetType() { return _targetType; }
	public void setTargetType(String value) { _targetType = value; }
	public String getTargetId() { return _targetId; }
	public void setTargetId(String value) { _targetId = value; }

	public void writeTo(OutputStream stream) throws IOException {
		super.writeTo(stream);
		DataOutputStream dataOut = new DataOutputStream(stream);
		// Null target fields go out as "", so they come back as "" rather than null.
		dataOut.writeUTF(_targetType == null ? "" : _targetType);
		dataOut.writeUTF(_targetId == null ? "" : _targetId);
		dataOut.writeInt(_devices.length);
		for (DeviceInternal device : _devices)
			device.writeTo(dataOut);
		// The list count follows the last device, so a reader that reads a device's fields wrongly
		// also misreads this count.
		dataOut.writeInt(_lists.length);
		for (NamedDeviceList list : _lists)
			((NamedDeviceListInternal) list).writeTo(dataOut);
	}

	public void readFrom(InputStream stream) throws IOException {
		super.readFrom(stream);
		DataInputStream dataIn = new DataInputStream(stream);
		setTargetType(dataIn.readUTF());
		setTargetId(dataIn.readUTF());
		DeviceInternal[] devices = new DeviceInternal[dataIn.readInt()];
		for (int i = 0; i < devices.length; i++) {
			// Every device read back is a DeviceImpl, whatever class the sender held.
			devices[i] = new DeviceImpl();
			devices[i].readFrom(dataIn);
		}
		setDevices(devices);
		NamedDeviceListInternal[] lists = new NamedDeviceListInternal[dataIn.readInt()];
		for (int i = 0; i < lists.length; i++) {
			// Every list read back is a NamedDeviceListImpl, which the cast in writeTo accepts
			// when the event is sent on.
			lists[i] = new NamedDeviceListImpl();
			lists[i].readFrom(dataIn);
		}
		setNamedDeviceLists(lists);
	}
}
