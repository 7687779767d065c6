/*
 * A TelephonyServiceException subtype for its own catch clause; built with or without a message,
 * never with a cause.
 */
package com.ibm.collaboration.realtime.telephony.exception;

public class InvalidOperationException extends TelephonyServiceException {

	private static final long serialVersionUID = 1L;

	public InvalidOperationException() {
		super();
	}

	public InvalidOperationException(String message) {
		super(message);
	}
}
