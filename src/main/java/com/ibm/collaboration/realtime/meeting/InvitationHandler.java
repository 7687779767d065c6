package com.ibm.collaboration.realtime.meeting;

/**
 * Decides on invitations to meetings (an incoming IM is an invitation to a two-person meeting).
 */
public interface InvitationHandler {

	/**
	 * Called once per invitation received.
	 */
	void invitationReceived(Meeting meeting, MeetingParticipant inviter, String message, int numberOfInvitees, boolean oneToOne);
}
