/*
 * Carries a service error with a numeric reason code, a reason text and an optional call id,
 * written as a four-byte int and two UTF strings after the base event fields. readFrom reads the
 * code and the reason, then tries to read the call id, so a message that ends after the reason
 * still parses.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.ServiceErrorEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stub implementation of the ServiceErrorEvent interface.
 * 
 *
 */
public class ServiceErrorEventStub extends STIEventImpl implements ServiceErrorEventInternal {

	private String _reason;
	private int _reasonCode;
	private String _callId;
	
	/**
	 * Default constructor
	 */
	public ServiceErrorEventStub() {
		super("serviceError");
	}
	
	public void setReason(String reason) {
		_reason = reason;
	}

	public void setReasonCode(int code) {
		_reasonCode = code;
	}

	public String getReason() {
		// A null reason or call id is replaced by an empty string, so writeTo always emits both
		// strings.
		if (_reason == null) {
			_reason = "";
		}
		return _reason;
	}

	public int getReasonCode() {
		return _reasonCode;
	}

	public String getCallId() {
		if (_callId == null) {
			_callId = "";
		}
		return _callId;
	}

	public void setCallId(String callId) {
		_callId = callId;
	}
	
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		
		DataOutputStream dataOut = new DataOutputStream(out);
		dataOut.writeInt(getReasonCode());
		dataOut.writeUTF(getReason());
		dataOut.writeUTF(getCallId());
	}

	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);
		
		DataInputStream dataIn = new DataInputStream(in);
		setReasonCode(dataIn.readInt());
		setReason(dataIn.readUTF());
		
		// the call id is optional; on success the reset returns to just after it
		try {
			// DataInputStream passes mark and reset to the stream it wraps, so they take effect
			// only if that stream supports mark; the limit of 50 bytes bounds how far it may read
			// before reset.
			dataIn.mark(50);
			setCallId(dataIn.readUTF());
			dataIn.mark(50);
		} catch (EOFException e) {
			// the message may not contain a call id.
			return;
		} finally {
			dataIn.reset();
		}


	}

}
