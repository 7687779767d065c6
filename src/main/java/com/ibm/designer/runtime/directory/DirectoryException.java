package com.ibm.designer.runtime.directory;

/**
 * A failure of a directory look-up.
 */
public class DirectoryException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The cause comes first and then the message, the reverse of Exception's own constructor.
	 */
	public DirectoryException(Throwable cause, String message) {
		super(message, cause);
	}
}
