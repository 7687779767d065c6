/*
 * Holds a session's invitation handlers in a Vector; registration is synchronized on this service
 * and ignores duplicates. A protocol subclass calls notifyInvitationHandlers for each invitation
 * it receives, and every registered handler gets the same arguments. Delivery walks a clone of the
 * Vector, so a handler may unregister itself while being called without affecting that round.
 */
package com.ibm.collaboration.realtime.internal.meeting;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.Service;
import com.ibm.collaboration.realtime.meeting.InvitationHandler;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.MeetingService;

import java.util.Vector;

/**
 * A session's meeting service: keeps the invitation handlers and hands them the invitations a
 * protocol's service receives.
 */
public abstract class MeetingServiceImpl implements MeetingService, Service {

	protected final RtcSession _rtcSession;

	protected final Vector<InvitationHandler> _invitationHandlers = new Vector<InvitationHandler>();

	protected MeetingServiceImpl(RtcSession rtcSession) {
		_rtcSession = rtcSession;
	}

	public RtcSession getRtcSession() {
		return _rtcSession;
	}

	public synchronized void registerInvitationHandler(InvitationHandler handler) {
		// Duplicates are judged by the handler's equals, so registering the same handler twice
		// leaves one entry and one delivery per invitation.
		if (!_invitationHandlers.contains(handler)) {
			_invitationHandlers.add(handler);
		}
	}

	public synchronized void unregisterInvitationHandler(InvitationHandler handler) {
		_invitationHandlers.remove(handler);
	}

	/**
	 * Hand an invitation to every handler.
	 */
	@SuppressWarnings("unchecked")
	protected void notifyInvitationHandlers(Meeting meeting, MeetingParticipant inviter, String message,
			int numberOfInvitees, boolean oneToOne) {
		// The invitation details are passed to each handler exactly as received, one handler after
		// another on the caller's thread.
		for (InvitationHandler h : (Vector<InvitationHandler>) _invitationHandlers.clone()) {
			h.invitationReceived(meeting, inviter, message, numberOfInvitees, oneToOne);
		}
	}
}
