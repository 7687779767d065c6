/*
 * A TelephonyServiceException subtype, so callers can catch this case apart from others; built
 * with or without a message.
 */
package com.ibm.collaboration.realtime.telephony.exception;

public class InactiveCallException extends TelephonyServiceException {

	private static final long serialVersionUID = 1L;

	public InactiveCallException() {
		super();
	}

	public InactiveCallException(String message) {
		super(message);
	}
}
