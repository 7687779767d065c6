/* Stand-in for the client platform's com.ibm.rcp.propertybroker.service.PropertyBrokerException (outside code that cannot be had): called members only. */
package com.ibm.rcp.propertybroker.service;

public class PropertyBrokerException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public PropertyBrokerException() {
	}

	public PropertyBrokerException(String message) {
		super(message);
	}
}
