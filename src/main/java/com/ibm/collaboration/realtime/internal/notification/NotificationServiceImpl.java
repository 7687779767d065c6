/*
 * The shared part of a session's notification service: it holds the notification and admin-message
 * listener Vectors, which protocol subclasses read when they deliver what they receive. Sending to
 * keys or to meeting participants, and releasing, are left to the subclass. Adding and removing
 * listeners go through Vector's own synchronized methods. Nothing here dispatches events, so a
 * registered listener hears something only when a subclass walks these Vectors.
 */
package com.ibm.collaboration.realtime.internal.notification;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.Service;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.notification.AdminMessageListener;
import com.ibm.collaboration.realtime.notification.Notification;
import com.ibm.collaboration.realtime.notification.NotificationListener;

import java.util.Vector;

/**
 * A session's notification service: sends announcements and tells its listeners of the announcements
 * and administrator messages received. A protocol's service does the sending and receiving.
 */
public abstract class NotificationServiceImpl implements Service {

	protected final RtcSession _rtcSession;

	/**
	 * Protected, so protocol subclasses can walk this Vector to deliver received announcements.
	 */
	protected final Vector<NotificationListener> _notificationListeners = new Vector<NotificationListener>();

	/**
	 * Filled and emptied only through the add and remove methods below; subclasses read it to
	 * deliver administrator messages.
	 */
	protected final Vector<AdminMessageListener> _adminMessageListeners = new Vector<AdminMessageListener>();

	protected NotificationServiceImpl(RtcSession rtcSession) {
		_rtcSession = rtcSession;
	}

	public RtcSession getRtcSession() {
		return _rtcSession;
	}

	/**
	 * Two forms let callers address recipients either by presentity key or as meeting
	 * participants; responseAllowed is passed through to the subclass.
	 */
	public abstract void sendNotification(PresentityKey[] keys, Notification notification, boolean responseAllowed);

	public abstract void sendNotification(MeetingParticipant[] participants, Notification notification,
			boolean responseAllowed);

	public abstract void release();

	public void addNotificationListener(NotificationListener listener) {
		_notificationListeners.add(listener);
	}

	public void removeNotificationListener(NotificationListener listener) {
		_notificationListeners.remove(listener);
	}

	public void addAdminMessageListener(AdminMessageListener listener) {
		_adminMessageListeners.add(listener);
	}

	public void removeAdminMessageListener(AdminMessageListener listener) {
		_adminMessageListeners.remove(listener);
	}
}
