package com.ibm.collaboration.realtime.telephony.sti;

/**
 * An exception used to indicate that the requested service is not ready to serve yet.
 * 
 *
 */
public class ServiceNotReadyException 
	extends Exception {

	/**
	 * The serial version UID
	 */
	public static final long serialVersionUID = 1L;

}
