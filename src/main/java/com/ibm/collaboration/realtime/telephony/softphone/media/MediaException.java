package com.ibm.collaboration.realtime.telephony.softphone.media;

/** A failure of the soft phone's media engine. */
public class MediaException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries a message only; no cause is chained.
	 */
	public MediaException(String message) {
		super(message);
	}
}
