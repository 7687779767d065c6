package com.ibm.workplace.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Reads message strings with "{0}" placeholders from a resource bundle.
 */
public class ResourceBundleHelper {

	private final ResourceBundle bundle;

	public ResourceBundleHelper(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	/** The string of key with param in its {0} slot; throws MissingResourceException for a missing key. */
	public String getString(String key, String param) {
		// MessageFormat treats a single quote as an escape, so a bundle message needs "don''t" to
		// show "don't".
		return MessageFormat.format(bundle.getString(key), new Object[] { param });
	}
}
