package com.ibm.collaboration.realtime;

/**
 * Thrown when a value that must be present is missing.
 */
public class NullValueException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so callers of CapabilitiesList.put must catch or declare it.
	 */
	public NullValueException(String message) {
		super(message);
	}
}
