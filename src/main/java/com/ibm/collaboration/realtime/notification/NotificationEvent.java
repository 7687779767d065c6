/*
 * Carries an announcement to a NotificationListener along with the meeting participant who sent it
 * and whether a reply is allowed; all three values are set once in the constructor and only read
 * afterwards.
 */
package com.ibm.collaboration.realtime.notification;

import com.ibm.collaboration.realtime.meeting.MeetingParticipant;

/**
 * An announcement arrived from a user.
 */
public class NotificationEvent {

	private final Notification notification;

	private final MeetingParticipant sender;

	/**
	 * Only reported to listeners; the event itself enforces nothing with it.
	 */
	private final boolean responseAllowed;

	public NotificationEvent(Notification notification, MeetingParticipant sender, boolean responseAllowed) {
		this.notification = notification;
		this.sender = sender;
		this.responseAllowed = responseAllowed;
	}

	public Notification getNotification() {
		return notification;
	}

	public MeetingParticipant getSender() {
		return sender;
	}

	public boolean isResponseAllowed() {
		return responseAllowed;
	}
}
