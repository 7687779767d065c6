package com.ibm.collaboration.realtime.meeting;

/**
 * Told who joins and leaves a meeting and how invitations were answered.
 */
public interface ParticipantsListener {

	void participantsJoined(ParticipantsEvent event);

	void participantsLeft(ParticipantsEvent event);

	/**
	 * Each invitation answer carries one participant and a reason code.
	 */
	void invitationAccepted(InviteResponseEvent event);

	void invitationDeclined(InviteResponseEvent event);

	void invitationFailed(InviteResponseEvent event);
}
