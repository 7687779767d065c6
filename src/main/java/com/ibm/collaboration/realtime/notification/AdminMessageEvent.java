package com.ibm.collaboration.realtime.notification;

/**
 * A message of the server's administrator arrived.
 */
public class AdminMessageEvent {

	/**
	 * The text as received; set once.
	 */
	private final String message;

	public AdminMessageEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
