package com.ibm.workplace.notes.ipc.xml.parser;

import java.io.IOException;

/**
 * An IPC XML message could not be read.
 */
public class ParserException extends IOException {
	private static final long serialVersionUID = 1L;

	public ParserException(String message) {
		super(message);
	}

	/**
	 * Lets callers catch parser and I/O failures as one type.
	 */
	public ParserException(Exception cause) {
		super(cause);
	}
}
