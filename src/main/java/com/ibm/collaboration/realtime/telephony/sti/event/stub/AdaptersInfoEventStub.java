/*
 * Carries two readiness strings, one for communications and one for presence, for an
 * "adaptersInfo" event, and moves them to and from a byte stream. writeTo lets the base class
 * write its part first and then appends both strings as modified UTF-8. readFrom consumes the same
 * layout in the same order, so the two methods must always change together.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.AdaptersInfoEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AdaptersInfoEventStub extends STIEventImpl implements AdaptersInfoEventInternal {
	private String _communicationsReady;
	private String _presenceReady;

	public AdaptersInfoEventStub() {
		super("adaptersInfo");
	}

	public String getCommunicationsReady() {
		return _communicationsReady;
	}

	public String getPresenceReady() {
		return _presenceReady;
	}
	
	public void setCommunicationsReady(String value) {
		_communicationsReady = value;
	}
	
	public void setPresenceReady(String value) {
		_presenceReady = value;
	}

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);

		DataOutputStream dataStream = new DataOutputStream(out);
		
		// Both fields go straight from the fields to writeUTF with no default, so both must be set
		// before writing, or writeUTF throws on the null string.
		dataStream.writeUTF(_communicationsReady);
		dataStream.writeUTF(_presenceReady);
	}

	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);

		DataInputStream dataStream = new DataInputStream(in);

		setCommunicationsReady(dataStream.readUTF());
		setPresenceReady(dataStream.readUTF());		
	}
}
