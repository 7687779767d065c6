package com.ibm.notes.java.ui.internal.views;

public class ViewReaderError extends Exception {
	private static final long serialVersionUID = 1L;

	public ViewReaderError() {
	}

	public ViewReaderError(String message) {
		super(message);
	}

	public boolean getError() {
		return false;
	}

	public String getErrorMessage() {
		return null;
	}
}
