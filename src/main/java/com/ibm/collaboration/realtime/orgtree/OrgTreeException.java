package com.ibm.collaboration.realtime.orgtree;

/**
 * A failure while building, walking or serving an organization tree.
 */
public class OrgTreeException extends Exception {
	private static final long serialVersionUID = 1L;

	public OrgTreeException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause.
	 */
	public OrgTreeException(String message, Throwable cause) {
		super(message, cause);
	}
}
