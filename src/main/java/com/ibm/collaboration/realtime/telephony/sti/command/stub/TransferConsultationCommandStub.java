/*
 * Encodes the "transferConsultation" command: the inherited comm user id and call id, then a
 * consultation call id string.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.TransferConsultationCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TransferConsultationCommandStub extends CallCommandStub implements TransferConsultationCommandInternal {

    private String _consultationCallId;

    public TransferConsultationCommandStub() {
	super("transferConsultation");
    }

    @Override
    public void setConsultationCallId(String consultationCallId) {
	_consultationCallId = consultationCallId;
    }

    @Override
    public String getConsultationCallId() {
	// An unset consultation call id reads as "" and that value is saved, so encoding it writes
	// only the length bytes 00 00.
	if (_consultationCallId == null) {
	    _consultationCallId = "";
	}
	return _consultationCallId;
    }

    @Override
    public void readFrom(InputStream inputStream) throws IOException {
	super.readFrom(inputStream);
	DataInputStream in = new DataInputStream(inputStream);
	// Reading after super means the consultation id is taken from the bytes that follow the call
	// id, exactly where writeTo placed it.
	setConsultationCallId(in.readUTF());
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
	super.writeTo(outputStream);
	DataOutputStream out = new DataOutputStream(outputStream);
	out.writeUTF(this.getConsultationCallId());
    }

}
