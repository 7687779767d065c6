package com.ibm.collaboration.realtime.telephony.internal;

/**
 * Why a call cannot be placed: a type (severity), a title and a message for the user.
 */
public class CallValidationError {
	/**
	 * Severity, stored as passed with no range check; callers define its values.
	 */
	private final int _type;
	private final String _title;
	private final String _message;

	public CallValidationError(int type, String title, String message) {
		_type = type;
		_title = title;
		_message = message;
	}

	public int getType() {
		return _type;
	}

	public String getTitle() {
		return _title;
	}

	public String getMessage() {
		return _message;
	}
}
