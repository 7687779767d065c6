/*
 * The checked base of the telephony exceptions here; ExceptionThrower wraps it as the cause of an
 * IllegalStateException.
 */
package com.ibm.collaboration.realtime.telephony.exception;

public class TelephonyServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public TelephonyServiceException() {
		super();
	}

	public TelephonyServiceException(String message) {
		super(message);
	}
}
