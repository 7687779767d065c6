package com.ibm.commons.iloader.node.validators.support;

/**
 * A validation message; the severity is an IStatus severity (2 is a warning-level error shown to
 * the user, 4 an error).
 */
public class Message {

	private final int severity;
	private final String message;

	public Message(int severity, String message) {
		this.severity = severity;
		this.message = message;
	}

	public int getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		// Only the text, so lists of messages show it directly.
		return message;
	}
}
