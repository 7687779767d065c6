/*
 * Carries the login id of a server that was found. The id is encoded through the NDR streams into
 * a byte block, which is sent as an unsigned two-byte length followed by those bytes, after the
 * base event fields. readFrom reads that length, reads exactly that many bytes and decodes a new
 * STLoginId from them.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.ServerFoundEventInternal;
import com.lotus.sametime.core.types.STLoginId;
import com.lotus.sametime.core.util.NdrInputStream;
import com.lotus.sametime.core.util.NdrOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stub implementation of the ServerFoundEvent interface.
 *
 */
public class ServerFoundEventStub extends STIEventImpl implements ServerFoundEventInternal {
	public static final long serialVersionUID = 1L;
	
	public final static String TYPE = "serverFound";
	
	private STLoginId _loginId;
	
	public ServerFoundEventStub() {
		super(TYPE);
	}

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		NdrOutputStream ndrOut = new NdrOutputStream();
		// A login id must be set before writing; with none, dump is called on null and throws
		// NullPointerException.
		_loginId.dump(ndrOut);
		
		DataOutputStream dataOut = new DataOutputStream(out);
		byte[] loginIdBytes = ndrOut.toByteArray();
		dataOut.writeShort(loginIdBytes.length);
		dataOut.write(loginIdBytes);
	}

	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);
		
		DataInputStream dataIn = new DataInputStream(in);
		int length = dataIn.readUnsignedShort();
		byte[] loginIdBytes = new byte[length];
		// readFully blocks until all the bytes arrive and throws EOFException if the stream ends
		// first.
		dataIn.readFully(loginIdBytes);
		NdrInputStream ndrIn = new NdrInputStream(loginIdBytes);
		_loginId = new STLoginId(ndrIn);
	}

	public void setLoginId(STLoginId loginId) {
		_loginId = loginId;
	}
	
	public STLoginId getLoginId() {
		return _loginId;
	}
	
}
