/*
 * A TelephonyServiceException subtype that callers can catch apart from the other cases; built
 * with or without a message.
 */
package com.ibm.collaboration.realtime.telephony.exception;

public class ServiceUnavailableException extends TelephonyServiceException {

	private static final long serialVersionUID = 1L;

	public ServiceUnavailableException() {
		super();
	}

	public ServiceUnavailableException(String message) {
		super(message);
	}
}
