package com.ibm.collaboration.realtime.telephony.softphone.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the soft phone, filled from the bundle com.ibm.collaboration.realtime.telephony.softphone.strings.logmessages by field name.
 */
public final class LogMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.softphone.strings.logmessages"; //$NON-NLS-1$

	/**
	 * The field name must match a key in logmessages. NLS fills it in the static block; a missing
	 * key leaves a "missing message" text.
	 */
	public static String warn_problem_softphone_configuration;

	static {
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	/**
	 * Never instantiated; only the static fields are read.
	 */
	private LogMessages() {
	}
}
