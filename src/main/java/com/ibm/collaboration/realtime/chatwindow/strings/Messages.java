package com.ibm.collaboration.realtime.chatwindow.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * User interface strings of the chat window, filled from the messages bundle by field name.
 */
public class Messages extends RtcMessages {

	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.chatwindow.strings.messages"; //$NON-NLS-1$

	/**
	 * Each public static field is filled from the bundle entry of the same name, so renaming a
	 * field needs the key renamed too.
	 */
	public static String changesToTabs;

	public static String prefs_chat_window;

	public static String chatWith;

	public static String notSent;

	public static String notReached;

	public static String invitation;

	public static String invited;

	public static String fileOffered;

	public static String fileSaved;

	public static String fileStopped;

	public static String announcement;

	static {
		// Runs once when the class loads, before any field is first read.
		initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
