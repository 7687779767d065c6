/*
 * A TelephonyServiceException subtype, caught on its own or through the base type; built with or
 * without a message.
 */
package com.ibm.collaboration.realtime.telephony.exception;

public class UnknownAddressException extends TelephonyServiceException {

	private static final long serialVersionUID = 1L;

	public UnknownAddressException() {
		super();
	}

	public UnknownAddressException(String message) {
		super(message);
	}
}
