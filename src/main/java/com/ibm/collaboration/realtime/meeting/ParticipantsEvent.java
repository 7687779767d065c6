/*
 * Carries the participants who joined or left to a ParticipantsListener, with the meeting as event
 * source; getParticipants returns the array passed to the constructor itself.
 */
package com.ibm.collaboration.realtime.meeting;

import java.util.EventObject;

/**
 * Participants joined or left a meeting.
 */
public class ParticipantsEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final MeetingParticipant[] participants;

	public ParticipantsEvent(Meeting meeting, MeetingParticipant[] participants) {
		super(meeting);
		this.participants = participants;
	}

	public Meeting getMeeting() {
		return (Meeting) getSource();
	}

	public MeetingParticipant[] getParticipants() {
		return participants;
	}
}
