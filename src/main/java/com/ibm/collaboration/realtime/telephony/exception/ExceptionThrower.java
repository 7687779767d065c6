package com.ibm.collaboration.realtime.telephony.exception;

/**
 * Throws a telephony exception from code that cannot declare it: the exception travels as the
 * cause of an unchecked exception.
 */
public class ExceptionThrower {
	/**
	 * Wraps the exception in an IllegalStateException with the same message; catchers get the
	 * original back from getCause().
	 */
	public static void throwRuntimeException(TelephonyServiceException e) {
		throw new IllegalStateException(e.getMessage(), e);
	}

	private ExceptionThrower() {
	}
}
