/*
 * Pairs a request id with a named device list and moves both through a byte stream after the
 * superclass's data. writeTo sends the id as an int and then lets the list write itself; readFrom
 * reads the same order into a fresh NamedDeviceListImpl. The getters supply defaults of 0 and an
 * empty NamedDeviceListImpl, so writeTo never meets null.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.SetNamedDeviceListCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceListImpl;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceListInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetNamedDeviceListCommandStub extends CommCommandStub implements SetNamedDeviceListCommandInternal {
	
	private Integer _requestId;
	private NamedDeviceList _namedDeviceList;

	public SetNamedDeviceListCommandStub() {
		super("setNamedDeviceList");
	}

	// ----- Call Request ID ------------------------------------------

	public Integer getRequestId() {
		if (_requestId == null) _requestId = new Integer(0);
		return _requestId;
	}

	public void setRequestId(Integer requestId) {
		_requestId = requestId;
	}

	public void setNamedDeviceList(NamedDeviceList nameDeviceList) {
		_namedDeviceList = nameDeviceList;
	}
	
	public NamedDeviceList getNamedDeviceList() {
		if (_namedDeviceList == null)
			_namedDeviceList = new NamedDeviceListImpl();
		return _namedDeviceList;
	}

	// ----- Serialization --------------------------------------------

	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);

		DataInputStream din = new DataInputStream(in);
		setRequestId(new Integer(din.readInt()));
		NamedDeviceListInternal namedDeviceList = new NamedDeviceListImpl();
		// The list reads from the raw stream. This works because DataInputStream does not buffer,
		// so after readInt both see the same position.
		namedDeviceList.readFrom(in);
		setNamedDeviceList(namedDeviceList);
	}

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		DataOutputStream dout = new DataOutputStream(out);
		// Any list passed to setNamedDeviceList must implement NamedDeviceListInternal, or the
		// cast on the next line throws ClassCastException.
		dout.writeInt(getRequestId());
		((NamedDeviceListInternal)getNamedDeviceList()).writeTo(out);
	}
}
