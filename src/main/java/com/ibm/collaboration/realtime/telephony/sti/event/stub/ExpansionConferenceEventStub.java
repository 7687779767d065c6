/*
 * Reports a two-party call turned into a conference, as whatever CallEventStub writes for the
 * call, then the conference call id and the moderator id as UTF strings. writeTo and readFrom must
 * handle the two strings in the same order, because the stream has no markers between them.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.ExpansionConferenceEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A two-party call was expanded into a conference: after the call-event fields come the
 * conference call id and the moderator's id.
 */
public class ExpansionConferenceEventStub extends CallEventStub implements ExpansionConferenceEventInternal {

	public static final long serialVersionUID = 1L;

	private String _conferenceCallId;
	private String _moderatorId;

	public ExpansionConferenceEventStub() {
		super("expansionConference");
	}

	public String getConferenceCallId() { return _conferenceCallId; }
	public void setConferenceCallId(String value) { _conferenceCallId = value; }
	public String getModeratorId() { return _moderatorId; }
	public void setModeratorId(String value) { _moderatorId = value; }

	public void writeTo(OutputStream stream) throws IOException {
		super.writeTo(stream);
		DataOutputStream dataOut = new DataOutputStream(stream);
		// Null ids go out as "", so the receiver sees "" where the sender had null.
		dataOut.writeUTF(_conferenceCallId == null ? "" : _conferenceCallId);
		dataOut.writeUTF(_moderatorId == null ? "" : _moderatorId);
	}

	public void readFrom(InputStream stream) throws IOException {
		super.readFrom(stream);
		DataInputStream dataIn = new DataInputStream(stream);
		// The conference call id is read first, matching the write order; swapping these two lines
		// would swap the ids.
		setConferenceCallId(dataIn.readUTF());
		setModeratorId(dataIn.readUTF());
	}
}
