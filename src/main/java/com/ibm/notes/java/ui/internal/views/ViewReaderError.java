package com.ibm.notes.java.ui.internal.views;

/** The outcome of reading a view's entries: an error when a message is given. */
public class ViewReaderError extends Exception {
	private static final long serialVersionUID = 1L;

	public ViewReaderError() {
	}

	public ViewReaderError(String message) {
		super(message);
	}

	public boolean getError() {
		// A read that succeeded holds the instance made without a message, whose message is null.
		return getMessage() != null;
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
