/* Stand-in for the client platform's com.ibm.csi.types.ServiceException (outside code that cannot be had). */
package com.ibm.csi.types;

/** A platform service call failed; the cause says why. */
public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceException(Throwable cause) {
		super(cause);
	}
}
