/*
 * Sends a conference service's list of conferences as whatever STIEventImpl writes, then the
 * service id, an int count and each ConferenceInfo in its own wire form. writeTo and readFrom must
 * keep the same order, since the count is the only thing that tells the reader how many entries
 * follow.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.ConferenceInfo;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferencesListEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The conferences of a conference service: the service id, a count, then each conference in its
 * own wire form.
 */
public class ConferencesListEventStub extends STIEventImpl implements ConferencesListEventInternal {

	public static final long serialVersionUID = 1L;

	private String _conferenceServiceId;
	/**
	 * Starts empty, and the setter turns null into an empty array, so writeTo can take the length
	 * without a null check.
	 */
	private ConferenceInfo[] _conferences = new ConferenceInfo[0];

	public ConferencesListEventStub() {
		super("conferences");
	}

	public String getConferenceServiceId() { return _conferenceServiceId; }
	public void setConferenceServiceId(String value) { _conferenceServiceId = value; }
	public ConferenceInfo[] getConferences() { return _conferences; }
	public void setConferences(ConferenceInfo[] value) { _conferences = value == null ? new ConferenceInfo[0] : value; }

	public void writeTo(OutputStream stream) throws IOException {
		super.writeTo(stream);
		DataOutputStream dataOut = new DataOutputStream(stream);
		dataOut.writeUTF(_conferenceServiceId == null ? "" : _conferenceServiceId);
		// The count goes out before the entries so readFrom can size its array first; each
		// ConferenceInfo writes itself onto the same DataOutputStream.
		dataOut.writeInt(_conferences.length);
		for (ConferenceInfo info : _conferences)
			info.writeTo(dataOut);
	}

	public void readFrom(InputStream stream) throws IOException {
		super.readFrom(stream);
		DataInputStream dataIn = new DataInputStream(stream);
		setConferenceServiceId(dataIn.readUTF());
		// A count of 0 gives an empty list, and a negative count throws NegativeArraySizeException
		// before any entry is read.
		ConferenceInfo[] conferences = new ConferenceInfo[dataIn.readInt()];
		for (int i = 0; i < conferences.length; i++) {
			// Each slot gets a fresh ConferenceInfo that reads its own fields from the current
			// stream position, so the entries come back in the order they were written.
			conferences[i] = new ConferenceInfo();
			conferences[i].readFrom(dataIn);
		}
		setConferences(conferences);
	}
}
