/*
 * Stand-in for the client platform's text-analyzer service (com.ibm.rcp.textanalyzer): the error
 * its spell checker and user dictionaries report.
 */
package com.ibm.rcp.textanalyzer;

public class TextAnalyzerException extends Exception {

	private static final long serialVersionUID = 1L;

	public TextAnalyzerException(String message) {
		super(message);
	}

	public TextAnalyzerException(String message, Throwable cause) {
		super(message, cause);
	}
}
