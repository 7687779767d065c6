package com.ibm.collaboration.realtime.spellchecker.strings;

import org.eclipse.osgi.util.NLS;

/**
 * The localizable Strings of spell check plugin
 * 
 */
public class LogMessages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.spellchecker.strings.logmessages"; //$NON-NLS-1$

    /**
     * Field names must match keys in the logmessages bundle; NLS fills each public static String
     * by reflection when the class loads.
     */
    public static String failedToLoad;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

}
