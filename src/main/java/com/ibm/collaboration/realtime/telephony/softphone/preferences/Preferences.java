package com.ibm.collaboration.realtime.telephony.softphone.preferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The soft phone's settings (codecs, NAT, time-outs ...): the defaults shipped in
 * preferences.properties beside this class, overridden by system properties of the same name. A
 * key "communityId.name" holds a setting for one community only.
 */
public class Preferences {
	private static Preferences instance;
	private final Properties _props = new Properties();

	protected Preferences() {
		// Resolved relative to this class's package. A missing resource gives null, and the load
		// is skipped.
		InputStream in = Preferences.class.getResourceAsStream("preferences.properties"); //$NON-NLS-1$
		try {
			// If the file is missing or cannot be read, every key falls back to its system
			// property or "".
			if (in != null)
				_props.load(in);
		} catch (IOException e) {
			// the defaults below apply
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized Preferences getPreferences() {
		if (instance == null)
			instance = new Preferences();
		return instance;
	}

	public String getString(String key) {
		// A system property of the same name wins over the file's value.
		return System.getProperty(key, _props.getProperty(key, "")); //$NON-NLS-1$
	}

	/**
	 * Only "true" in any letter case is true. Unset or any other text is false.
	 */
	public boolean getBoolean(String key) {
		return Boolean.valueOf(getString(key).trim()).booleanValue();
	}

	/**
	 * Surrounding whitespace is trimmed, so " 30 " gives 30. Unset or non-numeric values such as
	 * "12x" give 0.
	 */
	public int getInt(String key) {
		try {
			return Integer.parseInt(getString(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The settings given for one community, under their names without the community prefix. */
	public Properties getProperties(String communityId) {
		// Only the file's keys are searched here, not system properties. For example, "c1.codec=x"
		// yields "codec=x" for community "c1".
		Properties result = new Properties();
		String prefix = communityId + "."; //$NON-NLS-1$
		for (Enumeration e = _props.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.startsWith(prefix))
				result.setProperty(key.substring(prefix.length()), _props.getProperty(key));
		}
		return result;
	}
}
