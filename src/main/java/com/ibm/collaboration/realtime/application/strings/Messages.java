/*
 * User-facing texts for the application, held as public static String fields that NLS fills for
 * the current locale when the class is first loaded. Each field name is the key looked up in the
 * messages properties file. The class cannot be instantiated or subclassed, so the fields are its
 * only use.
 */
package com.ibm.collaboration.realtime.application.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Loads the appropriate version of the strings based on locale. Uses the NLS helper.
 *
 */
public final class Messages extends NLS {
	/**
	 * The NON-NLS marker tells Eclipse string tooling that this literal is a bundle name and not
	 * text to translate.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.application.strings.messages"; //$NON-NLS-1$

	public static String ibmLotusSametimeConnectVersion;
	public static String ibmLotusSametimeConnect;

	public static String Help;
	public static String Feedback;

	public static String log_directory_not_valid;
	public static String no_log_directory;
	public static String no_vm_executable;

	public static String will_restart;

	public static String restarting_with_command;
	public static String starting_parameters_ok;
	public static String no_notes_directory;
	public static String bad_java;

	public static String are_you_sure_you_want;
	public static String do_not_show_again;
	public static String exit_popup_title;

	public static String about_sametime_dots;
	public static String i_am_available;
	public static String i_am_away;
	public static String i_am_in_mtg;
	public static String do_not_disturb_me;
	public static String setAllToAvailable;
	public static String setAllToAway;
	public static String setAllToInMtg;
	public static String setAllToDND;
	public static String privacyLists;
	public static String editStatusMessage;
	public static String about_sametime_tooltip;
	public static String about_sametime_mac;

	public static String build;

	/**
	 * SametimePreferencePage shows this text in a wrapping label that is fixed at 400 pixels wide.
	 */
	public static String preferenceMessage;

	public static String exitHintMessage;
	public static String abortAndExitButton;
	public static String continueInstallButton;
	public static String exitHintTitle;

	public static String openWindowExitPrompt;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so that no instance is made; only the static fields are read.
	 */
	private Messages() {
	}
}
