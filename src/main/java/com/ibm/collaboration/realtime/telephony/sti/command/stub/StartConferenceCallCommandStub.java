/*
 * Carries a request id, participants and a moderator. writeTo sends the id, an int participant
 * count, each participant's own encoding, then the moderator's. readFrom reads the same order. If
 * the stream ends before a moderator, readFrom promotes the first participant read to moderator
 * and drops it from the participant array.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.StartConferenceCallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;
import com.ibm.collaboration.realtime.telephony.sti.participant.ParticipantImpl;
import com.ibm.collaboration.realtime.telephony.sti.participant.ParticipantInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StartConferenceCallCommandStub extends CommCommandStub implements StartConferenceCallCommandInternal {
	public static final long serialVersionUID = 5L;

	/**
	 * Has no default. Before writeTo unboxes and casts, the request id, the participants and the
	 * moderator must all be set, and each participant and the moderator must be a
	 * ParticipantInternal.
	 */
	private Integer _requestId;
	private Participant[] _participants;
	private Participant _moderator;

	public StartConferenceCallCommandStub() {
		super("startConferenceCall");
	}

	// ----- Participant Info -----------------------------------------

	public void setModerator(Participant moderator) {
		_moderator = moderator;
	}

	public void setParticipants(Participant[] participants) {
		_participants = participants;
	}

	// ----- Call Request ID ------------------------------------------

	public void setRequestId(Integer requestId) {
		_requestId = requestId;
	}

	// ----- Getters --------------------------------------------------

	public Participant getModerator() {
		return _moderator;
	}

	public Participant[] getParticipants() {
		return _participants;
	}

	public Integer getRequestId() {
		return _requestId;
	}

	// ----- Serialization --------------------------------------------

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		DataOutputStream dout = new DataOutputStream(out);

		dout.writeInt(getRequestId());
		int count = getParticipants().length;
		dout.writeInt(count);
		for (int i=0; i<count; i++)
			((ParticipantInternal)getParticipants()[i]).writeTo(dout);
		Participant moderator = getModerator();
		((ParticipantInternal) moderator).writeTo(dout);
	}

	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);

		DataInputStream din = new DataInputStream(in);
		setRequestId(new Integer(din.readInt()));
		int count = din.readInt();
		// A negative count is rejected; zero gives an empty array.
		if (count < 0)
			throw new IOException("invalid participant count: " + count);
		List<Participant> participants = new ArrayList<Participant>();
		for (int i=0; i<count; i++) {
			ParticipantInternal participant = new ParticipantImpl();
			participant.readFrom(din);
			participants.add(participant);
		}
		setParticipants(participants.toArray(new Participant[participants.size()]));
		try {
			ParticipantInternal moderator = new ParticipantImpl();
			moderator.readFrom(din);
			setModerator(moderator);
		} catch (EOFException eofe) {
			// no moderator sent: the first participant is the moderator
			setModerator(getParticipants()[0]);
			Participant[] oldParticipants = getParticipants();
			// The new array is one element shorter and is filled from index 1 onward, so the
			// remaining participants keep their order.
			Participant[] newParticipants = new Participant[oldParticipants.length - 1];
			for (int i=1; i<oldParticipants.length; i++)
				newParticipants[i-1] = oldParticipants[i];
			setParticipants(newParticipants);
		}
	}
}
