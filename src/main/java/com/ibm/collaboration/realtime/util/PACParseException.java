/*
 * Checked exception that carries an optional detail message.
 */
package com.ibm.collaboration.realtime.util;

public class PACParseException extends Exception {
	/**
	 * Leaves the detail message null.
	 */
	public PACParseException() {
		
	}

	public PACParseException(String s) {
		super(s);
	}
}
