package com.ibm.designer.prj.resources.commons;

/**
 * Failure while reading the design of a page-designer project.
 */
public class DesignerProjectException extends Exception {
	private static final long serialVersionUID = 1L;

	public DesignerProjectException(String message) {
		super(message);
	}

	/**
	 * Without a message of its own, the message becomes the cause's toString().
	 */
	public DesignerProjectException(Throwable cause) {
		super(cause);
	}
}
