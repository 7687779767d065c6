package com.ibm.collaboration.realtime.notification;

/**
 * Told of announcements sent to the user.
 */
public interface NotificationListener {

	/**
	 * Called for each announcement that arrives, with its sender.
	 */
	void notificationReceived(NotificationEvent event);
}
