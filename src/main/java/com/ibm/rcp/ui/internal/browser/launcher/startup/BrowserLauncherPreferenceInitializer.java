/*
 * Seeds the default-scope preferences of the browser launcher plug-in with four settings when
 * Eclipse asks for defaults. The home page default is not fixed: it is read from the key
 * adminHomePage on the same default-scope node and falls back to about:blank. A value must already
 * sit under that key before initializeDefaultPreferences runs for it to become the home page
 * default.
 */
package com.ibm.rcp.ui.internal.browser.launcher.startup;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.service.prefs.Preferences;

public class BrowserLauncherPreferenceInitializer extends AbstractPreferenceInitializer {

	private static final String PLUGIN_ID = "com.ibm.rcp.ui.browser.launcher";

	// Constant holding names of preference key
	private static final String USE_EMBEDDED_BROWSER = "USE_EMBEDDED_BROWSER"; //$NON-NLS-1$
	private static final String USER_DEFINED_HOME_PAGE = "USER_DEFINED_HOME_PAGE"; //$NON-NLS-1$
	private static final String ENABLE_HISTORY = "ENABLE_HISTORY"; //$NON-NLS-1$
	private static final String DELETE_HISTORY = "DELETE_HISTORY"; //$NON-NLS-1$

	private static final String ADMIN_SET_HOME_PAGE = "adminHomePage";

	/**
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	@Override
	public void initializeDefaultPreferences() {

		Preferences prefs = new DefaultScope().getNode(PLUGIN_ID);
		
		prefs.put(USE_EMBEDDED_BROWSER, Boolean.toString(true));
		// If adminHomePage is unset, the stored default is about:blank; otherwise the admin value
		// is copied here as is.
		prefs.put(USER_DEFINED_HOME_PAGE, getAdminInitialUrl());
		prefs.put(ENABLE_HISTORY, Boolean.toString(true));
		prefs.put(DELETE_HISTORY, Boolean.toString(false));
	}

	private static String getAdminInitialUrl() {
		return get(ADMIN_SET_HOME_PAGE, "about:blank");
	}

	private static String get(String key, String defaultValue) {
		Preferences prefs = getDefaultPref();
		// With no node, defaultValue is returned; prefs.get also returns it when the key is unset.
		if (prefs == null) {
			return defaultValue;
		}
		return prefs.get(key, defaultValue);
	}
	
	private static Preferences getDefaultPref() {
		// Walks the root preference tree to the "default" scope, the same scope DefaultScope
		// writes to above, then down to this plug-in's node.
		Preferences corePrefs = Platform.getPreferencesService().getRootNode().node("default");
		return corePrefs.node(PLUGIN_ID);
	}
}
