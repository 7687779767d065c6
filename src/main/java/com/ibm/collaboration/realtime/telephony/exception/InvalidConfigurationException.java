/*
 * A TelephonyServiceException subtype that lets callers catch configuration problems separately;
 * built with or without a message.
 */
package com.ibm.collaboration.realtime.telephony.exception;

public class InvalidConfigurationException extends TelephonyServiceException {

	private static final long serialVersionUID = 1L;

	public InvalidConfigurationException() {
		super();
	}

	public InvalidConfigurationException(String message) {
		super(message);
	}
}
