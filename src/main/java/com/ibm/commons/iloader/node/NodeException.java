package com.ibm.commons.iloader.node;

import com.ibm.commons.util.StringUtil;

/**
 * Error raised by a data loader or a data node while reading, writing or resolving a value.
 */
public class NodeException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is taken from the cause; a null cause gives a null message.
	 */
	public NodeException(Throwable cause) {
		super(cause != null ? cause.getMessage() : null, cause);
	}

	/**
	 * The message is formatted with the parameters ({0}, {1}, ...).
	 */
	public NodeException(Throwable cause, String message, Object... params) {
		// Without parameters the message is used as is, so "{0}" stays literal.
		super(params != null && params.length > 0 ? StringUtil.format(message, params) : message, cause);
	}
}
