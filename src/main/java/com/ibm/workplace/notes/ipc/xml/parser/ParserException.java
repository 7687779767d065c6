package com.ibm.workplace.notes.ipc.xml.parser;

import org.xml.sax.SAXException;

/**
 * An IPC XML message could not be read.
 */
public class ParserException extends SAXException {
	private static final long serialVersionUID = 1L;

	public ParserException(String message) {
		super(message);
	}

	public ParserException(Exception cause) {
		super(cause);
	}
}
