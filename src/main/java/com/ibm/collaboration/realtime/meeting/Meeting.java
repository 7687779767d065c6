package com.ibm.collaboration.realtime.meeting;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;

/**
 * A meeting of a session: a two-person chat over an IM, or an n-way meeting in a place of the server,
 * with its participants and tools.
 */
public interface Meeting {

	String getMeetingName();

	String getMeetingId();

	RtcSession getSession();

	boolean isJoined();

	/**
	 * Take part: accept the invitation the meeting came with, or start it.
	 */
	void join();

	void decline();

	void leave();

	/**
	 * Invite participants (the first one of a two-person meeting is reached over an IM).
	 */
	void inviteParticipants(MeetingParticipant[] participants, String message);

	void addTools(Tool[] tools);

	Tool[] getTools();

	/**
	 * @return the tool of that medium ("Chat", "File Transfer"), or null
	 */
	Tool getTool(String mediaName);

	MeetingParticipant[] getParticipants();

	/**
	 * Participants are equal by key, so one key names one participant.
	 */
	MeetingParticipant getParticipant(PresentityKey key);

	String getAttribute(String name);

	void addParticipantsListener(ParticipantsListener listener);

	void removeParticipantsListener(ParticipantsListener listener);

	void addMyMeetingStatusListener(MyMeetingStatusListener listener);

	void removeMyMeetingStatusListener(MyMeetingStatusListener listener);

	/**
	 * Changes are reported as MeetingAttributeEvent, with this meeting as source.
	 */
	void addMeetingAttributeListener(MeetingAttributeListener listener);

	void removeMeetingAttributeListener(MeetingAttributeListener listener);
}
