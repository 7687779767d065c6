/*
 * Carries rule names, a location and a request id. writeTo sends an int count, each name as UTF,
 * the location as UTF and the id as an int. readFrom reads the same order but accepts a stream
 * that ends after the names. The getters replace null with an empty array, an empty string and 0,
 * so writeTo never meets null.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.SetRulesCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SetRulesCommandStub extends CommCommandStub implements SetRulesCommandInternal {
	
	private String[] _ruleNames;
	private String _location;
	private Integer _requestId;

	public SetRulesCommandStub() {
		super("setRules");
	}

	// ----- Rule Names -----------------------------------------------

	public void setRuleNames(String[] ruleNames) {
		_ruleNames = ruleNames;
	}

	public String[] getRuleNames() {
		if (_ruleNames == null)
			_ruleNames = new String[0];

		return _ruleNames;
	}

	// ----- Rule Location --------------------------------------------

	public String getLocation() {
		if (_location == null)
			_location = "";
		return _location;
	}

	public void setLocation(String location) {
		_location = location;
	}

	// ----- Call Request ID ------------------------------------------

	public Integer getRequestId() {
		if (_requestId == null) _requestId = new Integer(0);
		return _requestId;
	}

	public void setRequestId(Integer requestId) {
		_requestId = requestId;
	}

	// ----- Serialization --------------------------------------------

	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);

		DataInputStream din = new DataInputStream(in);
		int ruleCount = din.readInt();
		// A negative count is rejected; a count of zero yields an empty array.
		if (ruleCount < 0)
			throw new IOException("invalid rule count: " + ruleCount);
		List<String> ruleNames = new ArrayList<String>();
		for(int i=0; i< ruleCount;i++) {
			ruleNames.add(din.readUTF());
		}
		setRuleNames(ruleNames.toArray(new String[ruleNames.size()]));

		// location and request id may be absent
		try {
			// Reading stops at the first EOFException. If the stream ends right after the names,
			// location and id keep their earlier values. If it ends after the location, only the
			// location is set. On a fresh object the getters then return "" and 0.
			setLocation(din.readUTF());
			setRequestId(new Integer(din.readInt()));
		} catch (EOFException e) {
		}
	}

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);

		DataOutputStream dout = new DataOutputStream(out);
		dout.writeInt(getRuleNames().length);
		for(int i=0; i < getRuleNames().length; i++)
			dout.writeUTF(getRuleNames()[i]);
		dout.writeUTF(getLocation());
		dout.writeInt(getRequestId());
	}
}
