package com.ibm.collaboration.realtime.imhub.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * User interface strings of the contact-list window, filled from the messages bundle by field name.
 */
public class Messages extends RtcMessages {

	/**
	 * The bundle's base name. Each public static String below gets the value of the key that has
	 * its field name.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.imhub.strings.messages"; //$NON-NLS-1$

	public static String newloc;

	public static String notLoggedIntoSametime;

	public static String partnerOfflineSendEmail;

	public static String remove;

	public static String setCurrent;

	static {
		initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Not instantiated; only the static fields are used.
	 */
	private Messages() {
	}
}
