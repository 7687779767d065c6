package com.ibm.collaboration.realtime.notification;

/**
 * An announcement: a message sent to users.
 */
public class Notification {

	/**
	 * The text as sent; set once.
	 */
	private final String message;

	public Notification(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
