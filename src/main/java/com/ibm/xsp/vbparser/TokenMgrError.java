package com.ibm.xsp.vbparser;

/**
 * A value binding holding a character that cannot start or continue a token (a string literal not
 * closed inside an expression).
 */
public class TokenMgrError extends Error {

	private static final long serialVersionUID = 1L;

	/**
	 * An Error: a catch of Exception or ParseException does not catch it.
	 */
	public TokenMgrError(String message) {
		super(message);
	}
}
