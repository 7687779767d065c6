/*
 * Carries a rules XML string and a request id. After the superclass's data they are written as a
 * UTF string and an int and read back in that order. Unset values go out as the empty string and
 * 0.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.SetRulesXmlCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetRulesXmlCommandStub extends CommCommandStub implements SetRulesXmlCommandInternal {
	
	private String _rulesXml;
	private Integer _requestId;

	public SetRulesXmlCommandStub() {
		super("setRulesXml");
	}

	// ----- Rules Xml ------------------------------------------------

	public String getRulesXml() {
		if (_rulesXml == null)
			_rulesXml = "";

		return _rulesXml;
	}

	public Integer getRequestId() {
		if (_requestId == null) _requestId = new Integer(0);
		return _requestId;
	}

	public void setRulesXml(String rulesXml) {
		_rulesXml = rulesXml;
	}

	public void setRequestId(Integer requestId) {
		_requestId = requestId;
	}

	// ----- Serialization --------------------------------------------

	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);

		DataInputStream din = new DataInputStream(in);
		setRulesXml(din.readUTF());
		// The int read here is autoboxed into the Integer field.
		setRequestId(din.readInt());
	}

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);

		DataOutputStream dout = new DataOutputStream(out);
		// writeUTF accepts at most 65535 encoded bytes and throws UTFDataFormatException beyond
		// that, which bounds the size of the XML.
		dout.writeUTF(getRulesXml());
		dout.writeInt(getRequestId());
	}
}
