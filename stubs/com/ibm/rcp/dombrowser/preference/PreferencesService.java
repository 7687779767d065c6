/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.preference;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's preferences: the defaults of the items to clear on sanitising, and the user's
 * values over them.
 */
public class PreferencesService {
	private static final PreferencesService INSTANCE = new PreferencesService();
	private final Map<String, String> prefs = new HashMap<String, String>();

	private PreferencesService() {
		for (String item : new String[] { "cache", "history", "formdata", "downloads", "sessions" })
			prefs.put("privacy.item." + item, "true");
		for (String item : new String[] { "cookies", "offlineApps", "passwords" })
			prefs.put("privacy.item." + item, "false");
	}

	public static PreferencesService getService() throws IllegalPreferenceException {
		return INSTANCE;
	}

	/** The preference, or null when it is not defined. */
	public synchronized Preference getUserPref(String name) {
		String v = prefs.get(name);
		return v == null ? null : new Preference(name, v);
	}

	public synchronized void setUserPref(String name, String value) {
		prefs.put(name, value);
	}
}
