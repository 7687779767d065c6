/*
 * Carries a preferred-target event made of a target id and a target type, both sent as modified
 * UTF-8 strings after the base STIEventImpl fields. readFrom expects the order that writeTo
 * produces: the id first, then the type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.PreferredTargetEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stub implementation of the PreferredTargetEvent interface.
 *
 */
public class PreferredTargetEventStub extends STIEventImpl implements PreferredTargetEventInternal {

	private String _targetId;
	private String _targetType;
	
	/**
	 * Default constructor 
	 */
	public PreferredTargetEventStub() {
		super("preferredTarget");
	}
	
	public void setTargetId(String targetId) {
		_targetId = targetId;
	}
	
	public void setTargetType(String targetType) {
		_targetType = targetType;
	}
	
	public String getTargetId() {
		// A null value is replaced by an empty string and stored, and the type getter does the
		// same, so writeTo never hands null to writeUTF.
		if (_targetId == null) {
			_targetId = "";
		}
		return _targetId;
	}
	
	public String getTargetType() {
		if (_targetType == null) {
			_targetType = "";
		}
		return _targetType;
	}
	
	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);
		DataInputStream dataIn = new DataInputStream(in);	
		
		// Each readUTF consumes a two-byte length plus that many bytes, so swapping these two
		// calls would mislabel the fields.
		setTargetId(dataIn.readUTF());
		setTargetType(dataIn.readUTF());
	}

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		DataOutputStream dataOut = new DataOutputStream(out);
		dataOut.writeUTF(getTargetId());
		dataOut.writeUTF(getTargetType());
	}
}
