/*
 * Loads localized log message strings into its public static fields when the class is first
 * initialized.
 */
package com.ibm.collaboration.realtime.directory.strings;

import org.eclipse.osgi.util.NLS;

/**
 * LogMessages
 * 
 */
public class LogMessages extends NLS {
	/**
	 * Base name of the properties bundle, whose keys must match the field names below.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.directory.strings.logmessages"; //$NON-NLS-1$

	public static String info_DirectoryUtil_0;
	public static String info_DirectoryUtil_1;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
}
