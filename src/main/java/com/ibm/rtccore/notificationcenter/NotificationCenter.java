package com.ibm.rtccore.notificationcenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands notifications to the listeners of their name. Centers are shared by name.
 */
public class NotificationCenter {

	/**
	 * One center per name, kept for the life of the process; none is ever removed.
	 */
	private static final Map<String, NotificationCenter> centers = new HashMap<String, NotificationCenter>();

	private final Map<String, List<NotificationListener>> listeners = new HashMap<String, List<NotificationListener>>();

	/**
	 * @return the center of that name, made when first asked for
	 */
	public static synchronized NotificationCenter getNotificationCenter(String name) {
		NotificationCenter center = centers.get(name);
		if (center == null) {
			center = new NotificationCenter();
			centers.put(name, center);
		}
		return center;
	}

	/**
	 * Synchronized, so two threads asking for the same new name share one list.
	 */
	private synchronized List<NotificationListener> listenersOf(String name) {
		List<NotificationListener> list = listeners.get(name);
		if (list == null) {
			// Copy-on-write, so notify can iterate while listeners are added or removed, even by a
			// listener.
			list = new CopyOnWriteArrayList<NotificationListener>();
			listeners.put(name, list);
		}
		return list;
	}

	public void addNotificationListener(String name, NotificationListener listener) {
		listenersOf(name).add(listener);
	}

	public void removeNotificationListener(String name, NotificationListener listener) {
		listenersOf(name).remove(listener);
	}

	/**
	 * Tell the listeners of the name, in this thread.
	 */
	public void notify(Object sender, String name, Object data) {
		Notification notification = new Notification(sender, name, data);
		// Listeners are told in the order added; one added twice is told twice. An exception from
		// one stops the rest and reaches the caller.
		for (NotificationListener l : listenersOf(name)) {
			l.notification(notification);
		}
	}
}
