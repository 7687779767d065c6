package com.ibm.commons.swt.util.registry;

/**
 * An extension element lacks a required attribute.
 */
public class ExtensionMissingAttributeException extends Exception {
	private static final long serialVersionUID = 1L;

	public ExtensionMissingAttributeException(String attribute) {
		// The attribute name goes into the message, which is not translated.
		super("Missing attribute: " + attribute); //$NON-NLS-1$
	}
}
