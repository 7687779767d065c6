/*
 * Encodes the "transfer" command: the inherited call fields, then a target address string and a
 * flag. readFrom reads the two new values back in the same order.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.TransferCallCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TransferCallCommandStub extends CallCommandStub implements TransferCallCommandInternal {

    private String _addressUri;
    /**
     * Flag written and read as one byte after the address; it is false until set.
     */
    private boolean _isONS;

    public TransferCallCommandStub() {
	super("transfer");
    }

    @Override
    public void setAddressUri(String addressUri) {
	_addressUri = addressUri;
    }

    @Override
    public String getAddressUri() {
	// A null address becomes an empty string and is stored, so writeTo never hands null to
	// writeUTF.
	if (_addressUri == null) {
	    _addressUri = "";
	}
	return _addressUri;
    }

    @Override
    public boolean isONS() {
	return _isONS;
    }

    @Override
    public void setIsONS(boolean isONS) {
	_isONS = isONS;
    }

    @Override
    public void readFrom(InputStream inputStream) throws IOException {
	super.readFrom(inputStream);
	DataInputStream in = new DataInputStream(inputStream);
	// Address first, then the flag, matching writeTo. For example, address "a" with the flag set
	// encodes as 00 01 61 01 after the call id.
	setAddressUri(in.readUTF());
	setIsONS(in.readBoolean());
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
	super.writeTo(outputStream);
	DataOutputStream out = new DataOutputStream(outputStream);
	out.writeUTF(this.getAddressUri());
	out.writeBoolean(this.isONS());
    }

}
