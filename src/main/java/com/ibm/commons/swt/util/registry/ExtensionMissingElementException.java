package com.ibm.commons.swt.util.registry;

/**
 * An extension element lacks a required child element.
 */
public class ExtensionMissingElementException extends Exception {
	private static final long serialVersionUID = 1L;

	public ExtensionMissingElementException(String element) {
		// The element name goes into the message, which is not translated.
		super("Missing element: " + element); //$NON-NLS-1$
	}
}
