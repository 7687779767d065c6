/*
 * Carries notice that a rule set changed: a location string and a request id, sent as UTF and then
 * a four-byte int after the base event fields. The getters turn null into an empty string or zero,
 * so writeTo always has a value to write.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.RuleSetChangedEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stub implementation of the RuleSetChangedEvent interface.
 *
 */
public class RuleSetChangedEventStub extends STIEventImpl implements RuleSetChangedEventInternal {
	
	private String _location;
	private Integer _requestId;
	
	public RuleSetChangedEventStub(){
		super("rulesetChanged");
	}
	
	public String getLocation() {
		if (_location == null) {
			_location = "";
		}
		return _location;
	}
	
	public void setLocation(String location) {
		_location = location;
	}
	
	public Integer getRequestId() {
		// A missing request id reads as 0 and is cached, so writeTo sends 0 instead of calling
		// intValue on null.
		if (_requestId == null) {
			_requestId = new Integer(0);
		}
		return _requestId;
	}
	
	public void setRequestId(Integer requestId) {
		_requestId = requestId;
	}
	
	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);
		DataInputStream dataIn = new DataInputStream(in);

		// The location comes first, to match the order used in writeTo.
		setLocation(dataIn.readUTF());
		setRequestId(new Integer(dataIn.readInt()));
	}

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		DataOutputStream dataOut = new DataOutputStream(out);
		dataOut.writeUTF(getLocation());
		dataOut.writeInt(getRequestId().intValue());
	}
}
