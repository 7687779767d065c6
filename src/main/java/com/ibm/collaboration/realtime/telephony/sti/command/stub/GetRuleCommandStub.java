/*
 * Encodes the "getRule" command with a rule name appended after the comm command fields.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.GetRuleCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetRuleCommandStub extends CommCommandStub implements GetRuleCommandInternal {

    private String _name;

    public GetRuleCommandStub() {
	super("getRule");
    }

    @Override
    public void setName(String name) {
	_name = name;
    }

    @Override
    public String getName() {
	// A null name is replaced by an empty string and stored, so writeTo always has a value
	// writeUTF can encode. The empty string goes out as the two bytes 00 00.
	if (_name == null) {
	    _name = "";
	}
	return _name;
    }

    @Override
    public void readFrom(InputStream inputStream) throws IOException {
	super.readFrom(inputStream);
	DataInputStream in = new DataInputStream(inputStream);
	this.setName(in.readUTF());
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
	super.writeTo(outputStream);
	DataOutputStream out = new DataOutputStream(outputStream);
	out.writeUTF(this.getName());
    }

}
