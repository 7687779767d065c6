package com.ibm.collaboration.realtime.ui;

/** A page from the sign-in server is not in the form the SAML sign-in expects. */
public class SAMLParseException extends Exception {

	/**
	 * Fixed, so serialized instances stay readable from one build to the next.
	 */
	private static final long serialVersionUID = 1L;

	public SAMLParseException(String message) {
		super(message);
	}
}
