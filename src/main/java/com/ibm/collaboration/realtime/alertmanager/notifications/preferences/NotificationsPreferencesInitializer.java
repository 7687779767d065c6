/*
 * Sets defaults for the root location and the save-file location, both pointing to a
 * NotificationsPreferences folder under the user's home directory. Each default is set only when
 * no non-blank default exists already, and plugin preferences are saved after each one is set.
 */
package com.ibm.collaboration.realtime.alertmanager.notifications.preferences;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;

import java.io.File;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class NotificationsPreferencesInitializer extends
		AbstractPreferenceInitializer {

	static final String DEFAULT_ROOT_DIR = "NotificationsPreferences";
	public static String PREF_ROOT_LOCATION = "root.location";
	public static String PREF_SAVE_FILE_LOCATION = "save.file.location";
	
	public void initializeDefaultPreferences() {

				
		Preferences prefs = AlertManagerPlugin.getDefault().getPluginPreferences();	
		String rootDir = prefs.getDefaultString(PREF_ROOT_LOCATION);
		// For example, with user.home "/home/u" on Unix this yields
		// "/home/u/NotificationsPreferences".
		if (rootDir == null || rootDir.trim().length() == 0)
		{
			rootDir = System.getProperty("user.home") + File.separator + DEFAULT_ROOT_DIR;
			prefs.setDefault(PREF_ROOT_LOCATION, rootDir);
			AlertManagerPlugin.getDefault().savePluginPreferences();
		}
		
		// This uses the same folder as the root location and is filled in independently of it.
		String saveLocDir = prefs.getDefaultString(PREF_SAVE_FILE_LOCATION);
		if (saveLocDir == null || saveLocDir.trim().length() == 0)
		{
			saveLocDir = System.getProperty("user.home") + File.separator + DEFAULT_ROOT_DIR;
			prefs.setDefault(PREF_SAVE_FILE_LOCATION, saveLocDir);
			AlertManagerPlugin.getDefault().savePluginPreferences();
		}
		
	}
	

}
