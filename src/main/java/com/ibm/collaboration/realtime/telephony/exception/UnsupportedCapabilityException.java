/*
 * A TelephonyServiceException subtype that callers can catch separately from the others; built
 * with or without a message.
 */
package com.ibm.collaboration.realtime.telephony.exception;

public class UnsupportedCapabilityException extends TelephonyServiceException {

	private static final long serialVersionUID = 1L;

	public UnsupportedCapabilityException() {
		super();
	}

	public UnsupportedCapabilityException(String message) {
		super(message);
	}
}
