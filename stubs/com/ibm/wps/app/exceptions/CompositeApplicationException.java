/* Stand-in for the client platform's com.ibm.wps.app.exceptions.CompositeApplicationException (outside code that cannot be had): called members only. */
package com.ibm.wps.app.exceptions;


public class CompositeApplicationException extends Exception {
	private static final long serialVersionUID = 1L;

	public CompositeApplicationException() {
	}

	public CompositeApplicationException(String message) {
		super(message);
	}
}
