/*
 * A TelephonyServiceException subtype, catchable on its own or through the base type; built with
 * or without a message.
 */
package com.ibm.collaboration.realtime.telephony.exception;

public class InvalidParameterException extends TelephonyServiceException {

	private static final long serialVersionUID = 1L;

	public InvalidParameterException() {
		super();
	}

	public InvalidParameterException(String message) {
		super(message);
	}
}
