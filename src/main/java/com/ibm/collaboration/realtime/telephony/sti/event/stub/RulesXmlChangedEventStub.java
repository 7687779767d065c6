/*
 * Carries a rules-XML-changed notice that holds only a request id, sent as a four-byte int after
 * the base event fields; an unset id is sent as 0.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.RulesXmlChangedEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stub implementation of the RulesXmlChangedEvent interface.
 * 
 */
public class RulesXmlChangedEventStub extends STIEventImpl implements RulesXmlChangedEventInternal {
	
	private Integer _requestId;
	
	public RulesXmlChangedEventStub() {
		super("rulesXmlChanged");
	}
	
	public Integer getRequestId() {
		if (_requestId == null) {
			// The default of 0 is stored, so later calls return the same Integer and writeTo never
			// unboxes null.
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

		setRequestId(new Integer(dataIn.readInt()));
	}

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		DataOutputStream dataOut = new DataOutputStream(out);
		dataOut.writeInt(getRequestId().intValue());
	}

}
