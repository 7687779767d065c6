package com.ibm.commons.script;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Strings of the embedded script editor, from the bundle "messages" in this package (user strings
 * and logging strings alike). A missing key is returned as "!key!".
 */
public class ResourceHandler {

	private static ResourceBundle bundle;

	private static ResourceBundle getBundle() {
		// Loaded on first use and kept for later calls.
		if (bundle == null) {
			bundle = ResourceBundle.getBundle("com.ibm.commons.script.messages"); //$NON-NLS-1$
		}
		return bundle;
	}

	public static String getString(String key) {
		try {
			return getBundle().getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields "!key!" instead of an exception, so the gap shows in the text.
			return "!" + key + "!"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Logging strings come from the same bundle as user strings.
	 */
	public static String getLoggingString(String key) {
		return getString(key);
	}
}
