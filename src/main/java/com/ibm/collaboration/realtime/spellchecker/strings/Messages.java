/*
 * Holds the spell checker's user-visible strings as public static fields. The static block at the
 * end of the class fills them by passing the bundle name and this class to the inherited
 * initializeMessages when the class first loads.
 */
package com.ibm.collaboration.realtime.spellchecker.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * The localizable Strings of spell check plugin
 * 
 */
public class Messages extends RtcMessages {

	/**
	 * Base name handed to initializeMessages in the static block below.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.spellchecker.strings.messages";

    /**
     * These fields are non-final because they are assigned during class initialization rather than
     * at declaration; until then each holds null.
     */
    public static String spellcheck_on;

    public static String spellcheck_off;

    public static String ignoreAll;

    public static String addToDictionary;

    public static String misspelledTooltip;

    public static String checkMySpelling;

    public static String checkSpelling;

    public static String misspelling;

    public static String suggestions;

    public static String replaceWord;

    public static String replaceAll;

    public static String ignore;

    public static String noErrorsTitle;

    public static String noErrorsMessage;

    public static String dicLangLabel;

    public static String dictionaryChange_title;
    
    public static String dictionaryChangeNeedRestart;

    public static String editUserDictionary;

    public static String userSpellDictionary;

    public static String wordsInUserDictionary;

    public static String newOrSelectedWord;

    public static String add;

    public static String update;

    public static String delete;

	/**
	 * Private constructor so no instances are made; callers use the static fields directly.
	 */
	private Messages() {
	}

	static {
		// initialize resource bundle
		initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
