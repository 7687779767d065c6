/*
 * Encodes the "mergeCalls" command: the inherited comm user id and call id, then the id of the
 * call to merge from.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.CallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.MergeCallsCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MergeCallsCommandStub extends CallCommandStub implements CallCommandInternal, MergeCallsCommandInternal {

    private String _mergeFromCallId;

    public MergeCallsCommandStub() {
	super("mergeCalls");
    }

    public String getMergeFromCallId() {
	// Null is replaced by an empty string and kept, so this field is written as 00 00 rather than
	// failing inside writeUTF.
	if (_mergeFromCallId == null) {
	    _mergeFromCallId = "";
	}
	return _mergeFromCallId;
    }

    public void setMergeFromCallId(String mergeFromCallId) {
	_mergeFromCallId = mergeFromCallId;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
	super.writeTo(outputStream);
	DataOutputStream out = new DataOutputStream(outputStream);
	out.writeUTF(this.getMergeFromCallId());
    }

    @Override
    public void readFrom(InputStream inputStream) throws IOException {
	super.readFrom(inputStream);
	DataInputStream in = new DataInputStream(inputStream);
	// Reading after super brings the two call ids back in the order writeTo wrote them: the call
	// id first, then the merge-from id.
	setMergeFromCallId(in.readUTF());
    }

}
