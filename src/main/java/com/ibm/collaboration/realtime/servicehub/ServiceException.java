package com.ibm.collaboration.realtime.servicehub;

/**
 * Thrown when a service cannot be found, made or initialized.
 */
public class ServiceException extends Exception {

	/**
	 * Fixed so that serialized forms stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
