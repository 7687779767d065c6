package com.ibm.collaboration.realtime.im.community.credentialstore;

/** The credential store could not be read or written. */
public class CredentialStoreException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the cause so that callers can log the I/O failure underneath.
	 */
	public CredentialStoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
