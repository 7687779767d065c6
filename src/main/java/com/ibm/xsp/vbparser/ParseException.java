package com.ibm.xsp.vbparser;

/**
 * A value binding whose structure is wrong (an expression not closed, an empty expression).
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message holds the column or the text from the expression's start.
	 */
	public ParseException(String message) {
		super(message);
	}
}
