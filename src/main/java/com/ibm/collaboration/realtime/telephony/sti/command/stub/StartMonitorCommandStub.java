/*
 * Carries a user id, written after the superclass's data as one UTF string and read back the same
 * way.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.StartMonitorCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StartMonitorCommandStub extends CommCommandStub implements StartMonitorCommandInternal {

	private String _userId;

	public StartMonitorCommandStub() {
		super("startMonitor");
	}
	
	public void setUserId(String userId) {
		_userId = userId;
	}

	public String getUserId() {
		return _userId;
	}
	
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		DataOutputStream dout = new DataOutputStream(out);
		// There is no default, so writeUTF throws NullPointerException if the user id was never
		// set.
		dout.writeUTF(getUserId());
	}

	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);
		DataInputStream din = new DataInputStream(in);
		setUserId(din.readUTF());
	}

}
