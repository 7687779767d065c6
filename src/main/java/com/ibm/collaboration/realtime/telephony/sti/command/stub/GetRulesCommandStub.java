/*
 * Encodes the "getRules" command with a location after the comm command fields. When reading, the
 * location is optional.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.GetRulesCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetRulesCommandStub extends CommCommandStub implements GetRulesCommandInternal {

    private String _location;

    @Override
    public String getLocation() {
	// A missing location reads as an empty string, which is then stored, so writeTo never passes
	// null to writeUTF.
	if (_location == null) {
	    _location = "";
	}
	return _location;
    }

    @Override
    public void setLocation(String location) {
	this._location = location;
    }

    public GetRulesCommandStub() {
	super("getRules");
    }

    @Override
    public void readFrom(InputStream inputStream) throws IOException {
	super.readFrom(inputStream);
	DataInputStream in = new DataInputStream(inputStream);
	// If the stream ends before a whole location string is read, the EOFException is dropped and
	// the location keeps its previous value; getLocation shows that value as "" if it was never
	// set. The parent's fields must still be complete.
	try {
	    this.setLocation(in.readUTF());
	} catch (EOFException e) {
	    // the location may be missing from the stream
	}
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
	super.writeTo(outputStream);
	DataOutputStream out = new DataOutputStream(outputStream);
	out.writeUTF(this.getLocation());
    }

}
