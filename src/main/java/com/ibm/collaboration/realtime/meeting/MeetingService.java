package com.ibm.collaboration.realtime.meeting;

import com.ibm.collaboration.realtime.presence.server.ServerAttribute;

/**
 * A session's meeting service: makes meetings and hands the invitations received to the invitation handlers.
 */
public interface MeetingService {

	Meeting createMeeting(String name);

	void registerInvitationHandler(InvitationHandler handler);

	void unregisterInvitationHandler(InvitationHandler handler);

	/**
	 * @return the community server's attribute of that name, or null
	 */
	ServerAttribute getServerAttribute(String name);

	/**
	 * Frees the service; it is not shown to be usable afterwards.
	 */
	void release();
}
