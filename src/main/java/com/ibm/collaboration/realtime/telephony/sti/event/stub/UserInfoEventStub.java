/*
 * Carries user details: display name, telephony user id, sametime id and unified number, each sent
 * as a UTF string after the base event fields, in that order. writeTo sends null fields as empty
 * strings, so a field that was null before writing comes back as an empty string after readFrom.
 * The request id stays on the object only; it is neither written nor read.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.UserInfoEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stub implementation of the UserInfoEvent interface.
 * 
 */
public class UserInfoEventStub extends STIEventImpl implements UserInfoEventInternal {
	public static final long serialVersionUID = 1L;
	
	private Integer _requestId;
	private String _displayName;
	private String _telephonyUserId;
	private String _sametimeId;
	private String _unifiedNumber;
	
	public UserInfoEventStub() {
		super("userInfo");
	}
	
	public void setRequestId(Integer requestId) {
		_requestId = requestId;
	}

	public Integer getRequestId() {
		// Unlike the request ids of the other stubs, this returns null when unset instead of 0.
		return _requestId;
	}

	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}
			
	public String getDisplayName() {
		return _displayName;
	}

	public void setTelephonyUserId(String telephonyUserId) {
		_telephonyUserId = telephonyUserId;
	}
			
	public String getTelephonyUserId() {
		return _telephonyUserId;
	}

	public void setSametimeId(String sametimeId) {
		_sametimeId = sametimeId;
	}

	public String getSametimeId() {
		return _sametimeId;
	}
	
	public void setUnifiedNumber(String unifiedNumber) {
		_unifiedNumber =  unifiedNumber;
	}

	public String getUnifiedNumber() {
		return _unifiedNumber;
	}
	
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);

		DataOutputStream dataOut = new DataOutputStream(out);
		// The null checks happen here because the getters in this class return the raw fields,
		// which may be null.
		dataOut.writeUTF(_displayName == null ? "" : _displayName);
		dataOut.writeUTF(_telephonyUserId == null ? "" : _telephonyUserId);
		dataOut.writeUTF(_sametimeId == null ? "" : _sametimeId);
		dataOut.writeUTF(_unifiedNumber == null ? "" : _unifiedNumber);
	}

	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);
		
		DataInputStream dataIn = new DataInputStream(in);
		// Each readUTF must line up with the writeUTF calls in writeTo; reordering either side
		// swaps the fields.
		setDisplayName(dataIn.readUTF());
		setTelephonyUserId(dataIn.readUTF());
		setSametimeId(dataIn.readUTF());
		setUnifiedNumber(dataIn.readUTF());
	}
}
