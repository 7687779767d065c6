package com.ibm.rcp.ca.utils.internal.caapi.util;

/**
 * Exception to be fired when an action takes place on a implementation of an
 * interface that is not the one supplied by the utils.
 */
public class UnsupportedImplementationException extends Exception {

	private static final long serialVersionUID = 4360810434511559666L;

}
