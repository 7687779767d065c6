/*
 * Carries a rules document as one modified UTF-8 string after the base event fields. The
 * constructor is protected, so only this package and subclasses can create instances.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.RulesXmlEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stub implementation of the RulesXmlEvent interface.
 * 
 *
 */
public class RulesXmlEventStub extends STIEventImpl implements RulesXmlEventInternal {
	private String _rulesXml;
	
	protected RulesXmlEventStub() {
		super("rulesXml");	
	}

	public String getRulesXml() {
		if (_rulesXml == null) {
			_rulesXml = "";
		}
		return _rulesXml;
	}
	
	public void setRulesXml(String rulesXml) {
		_rulesXml = rulesXml;
	}
	
	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);
		DataInputStream dataIn = new DataInputStream(in);
		setRulesXml(dataIn.readUTF());
	}

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		DataOutputStream dataOut = new DataOutputStream(out);
		// writeUTF throws UTFDataFormatException when the encoded text exceeds 65535 bytes, so
		// very large rule documents fail here.
		dataOut.writeUTF(getRulesXml());
	}

}
