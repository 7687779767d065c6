package com.ibm.collaboration.realtime.meeting;

import java.util.EventObject;

/**
 * A participant invited to a meeting accepted, declined or could not be reached (reason or activities).
 */
public class InviteResponseEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final MeetingParticipant participant;

	private final int reason;

	public InviteResponseEvent(Meeting meeting, MeetingParticipant participant, int reason) {
		// EventObject rejects a null meeting with IllegalArgumentException.
		super(meeting);
		this.participant = participant;
		this.reason = reason;
	}

	public Meeting getMeeting() {
		// Returns the source; after deserialization it is null, since EventObject's source is
		// transient.
		return (Meeting) getSource();
	}

	public MeetingParticipant getParticipant() {
		return participant;
	}

	public int getReason() {
		return reason;
	}
}
