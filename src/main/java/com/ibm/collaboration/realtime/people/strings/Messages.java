/*
 * Holds the people part's localized strings. NLS fills each public static String field from the
 * properties bundle named by BUNDLE_NAME, matching each key to the field of the same name.
 */
package com.ibm.collaboration.realtime.people.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Strings of the people part.
 */
public final class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.people.strings.messages"; //$NON-NLS-1$

	public static String group_with_count;
	public static String remove;
	public static String table_community;
	public static String table_name;

	public static String status_offline;
	public static String status_active;
	public static String status_away;
	public static String status_dnd;
	public static String status_idle;
	public static String status_in_meeting;

	public static String cannot_chat_offline;
	public static String cannot_chat_dnd;

	public static String add_to_group_title;
	public static String add_to_group_prompt;

	static {
		// Runs once, when the class loads, so every field is set before any code can read it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The strings are only read as static fields, so no instance is ever made.
	 */
	private Messages() {
	}
}
