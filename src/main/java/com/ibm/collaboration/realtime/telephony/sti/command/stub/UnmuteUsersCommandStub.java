/*
 * Carries a request to unmute participants of a conference and serializes it after the base
 * command data. writeTo emits the conference id as modified UTF, then an int count and each
 * participant's own encoding. readFrom reads the same fields in the same order and rebuilds each
 * participant as a ParticipantImpl.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.UnmuteUsersCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;
import com.ibm.collaboration.realtime.telephony.sti.participant.ParticipantImpl;
import com.ibm.collaboration.realtime.telephony.sti.participant.ParticipantInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class UnmuteUsersCommandStub extends CommCommandStub implements UnmuteUsersCommandInternal {

	private String _conferenceId = null;
	private Participant[] _participants = null;
	
	public UnmuteUsersCommandStub() {
		super("unmuteUsersConference");
	}

	public void setConferenceId(String conferenceId) {
		_conferenceId = conferenceId;
	}
	
	public void setParticipants(Participant[] participants) {
		_participants = participants;
	}

	public String getConferenceId() {
		return _conferenceId;
	}
	
	public Participant[] getParticipants() {
		return _participants;
	}
	
	public void writeTo(OutputStream out) throws IOException {
		// Base fields go first, so readFrom must call super.readFrom before reading its own fields
		// to stay aligned.
		super.writeTo(out);
		DataOutputStream dout = new DataOutputStream(out);
		
		dout.writeUTF(getConferenceId());
		
		// Both the conference id and the participant array must be set before writing, and every
		// participant must implement ParticipantInternal.
		int pcount = getParticipants().length;
		dout.writeInt(pcount);
		for (int i = 0; i < pcount; i++) {
			((ParticipantInternal)getParticipants()[i]).writeTo(dout);
		}
	}
	
	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);
		DataInputStream din = new DataInputStream(in);

		setConferenceId(din.readUTF());
		
		int pcount = din.readInt();
		// A count of zero yields an empty array, for example, while a count of 2 reads two
		// participant records in sequence.
		if (pcount < 0) {
			throw new IOException("Invalid participant count: " + pcount);
		}
		List participants = new ArrayList();
		for (int i = 0; i < pcount; i++) {
			ParticipantInternal p = new ParticipantImpl();
			p.readFrom(din);
			participants.add(p);
		}
		setParticipants((Participant[])participants.toArray(new Participant[participants.size()]));
	}
}
