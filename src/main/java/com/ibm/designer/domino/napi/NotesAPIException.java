package com.ibm.designer.domino.napi;

/** A call of the mail back end's native API failed. */
public class NotesAPIException extends Exception {
	/**
	 * Fixed serial version for a serializable exception.
	 */
	private static final long serialVersionUID = 1L;

	public NotesAPIException(String message) {
		super(message);
	}

	public NotesAPIException(String message, Throwable cause) {
		super(message, cause);
	}
}
