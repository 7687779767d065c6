package com.ibm.rtccore.notificationcenter;

/**
 * Told of the notifications of the names it listens to.
 */
public interface NotificationListener {

	void notification(Notification notification);
}
