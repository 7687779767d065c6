/*
 * Carries the notice that a requested conference has started, as whatever STIEventImpl writes
 * followed by three fields of its own: user id (UTF string), request id (int) and conference id
 * (UTF string). Nothing on the stream marks where one field ends, so writeTo and readFrom must
 * keep the same field order and types.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceStartedEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A conference the user asked for has started: the user id, the id of the request that asked
 * for it and the new conference's id.
 */
public class ConferenceStartedEventStub extends STIEventImpl implements ConferenceStartedEventInternal {

	public static final long serialVersionUID = 1L;

	private String _userId;
	private Integer _requestId;
	private String _conferenceId;

	public ConferenceStartedEventStub() {
		super("conferenceStarted");
	}

	public String getUserId() { return _userId; }
	public void setUserId(String value) { _userId = value; }
	public Integer getRequestId() { return _requestId; }
	public void setRequestId(Integer value) { _requestId = value; }
	public String getConferenceId() { return _conferenceId; }
	public void setConferenceId(String value) { _conferenceId = value; }

	public void writeTo(OutputStream stream) throws IOException {
		super.writeTo(stream);
		DataOutputStream dataOut = new DataOutputStream(stream);
		// A null id is written as "", so after a round trip it reads back as "" and not as null.
		dataOut.writeUTF(_userId == null ? "" : _userId);
		// A null request id is sent as 0, so the reader cannot tell it apart from a real request
		// id of 0.
		dataOut.writeInt(_requestId == null ? 0 : _requestId.intValue());
		dataOut.writeUTF(_conferenceId == null ? "" : _conferenceId);
	}

	public void readFrom(InputStream stream) throws IOException {
		super.readFrom(stream);
		DataInputStream dataIn = new DataInputStream(stream);
		setUserId(dataIn.readUTF());
		// After reading, the request id is always a non-null Integer, 0 when the sender had none.
		setRequestId(Integer.valueOf(dataIn.readInt()));
		setConferenceId(dataIn.readUTF());
	}
}
