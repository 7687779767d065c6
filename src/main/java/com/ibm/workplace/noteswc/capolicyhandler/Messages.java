/*
 * Holds localized message strings, which NLS fills from the messages bundle when the class loads
 * by matching each public static field name to a key.
 */
package com.ibm.workplace.noteswc.capolicyhandler;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.workplace.noteswc.capolicyhandler.messages"; //$NON-NLS-1$
	public static String unableToAccessCompositeApplication;
	public static String subjectNotAuthorized;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
