package com.ibm.rtccore.notificationcenter;

/**
 * A notification: who sent it, its name ("Update", "JoinError", ...) and its data.
 */
public class Notification {

	private final Object sender;

	private final String name;

	private final Object data;

	/**
	 * All fields are final; data is kept as given.
	 */
	public Notification(Object sender, String name, Object data) {
		this.sender = sender;
		this.name = name;
		this.data = data;
	}

	public Object getSender() {
		return sender;
	}

	public String getName() {
		return name;
	}

	public Object getData() {
		return data;
	}
}
