/*
 * On workbench early startup, shows or hides the browser launcher activity according to the
 * default-scope boolean showPreferencePage, which counts as true when unset. All workbench calls
 * run synchronously on the display thread. The enabled-activity ids are copied, the launcher id is
 * added or removed, and the set is written back only when that changed it. When getActivity
 * returns null, nothing is changed.
 */
package com.ibm.rcp.ui.internal.browser.launcher.startup;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivity;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.osgi.service.prefs.Preferences;

public class BrowserStartup implements IStartup {

	private static final String PLUGIN_ID = "com.ibm.rcp.ui.browser.launcher"; //$NON-NLS-1$

	// Browser Preference Activity ID
	private static final String BROWSER_LAUNCHER_ACTIVITY_ID = "com.ibm.rcp.ui.browser.launcher.activity";

	private static final String ALLOW_SHOW_PREFERENCE = "showPreferencePage";
	
	/**
	 * Returns defaultValue when no node exists or when the key is missing from it.
	 */
	private static boolean getBoolean(String key, boolean defaultValue) {
		Preferences prefs = getDefaultPref();
		if (prefs == null) {
			return defaultValue;
		}
		return prefs.getBoolean(key, defaultValue);
	}

	private static Preferences getDefaultPref() {
		Preferences corePrefs = Platform.getPreferencesService().getRootNode()
				.node("default");
		return corePrefs.node(PLUGIN_ID);
	}

	/**
	 * Set inside the runnable on each earlyStartup call, and read only there.
	 */
	private IActivity prefActivity;
	private IActivityManager actManager;
	private IWorkbenchActivitySupport support;

	@Override
	public void earlyStartup() {
		// earlyStartup is called off the UI thread, so syncExec moves the activity work to the
		// display thread and waits until it finishes.
		Display.getDefault().syncExec( new Runnable() {
			@Override
			public void run() {
				support = PlatformUI.getWorkbench().getActivitySupport();
				actManager = support.getActivityManager();
				prefActivity = actManager.getActivity(BROWSER_LAUNCHER_ACTIVITY_ID);
				boolean allowShowPref = getBoolean(ALLOW_SHOW_PREFERENCE, true);
				if (prefActivity != null) {
					// Copied into a new HashSet so it can be edited before being handed back. add
					// and remove return false when the id was already present or absent, which
					// skips a redundant setEnabledActivityIds call. Example: with
					// showPreferencePage unset and the id already enabled, add returns false and
					// no update is made.
					Set<String> ids = new HashSet<String>(actManager.getEnabledActivityIds());
					if (allowShowPref) {
						if (ids.add(BROWSER_LAUNCHER_ACTIVITY_ID)) {
							support.setEnabledActivityIds(ids);
						}
					} else {
						if (ids.remove(BROWSER_LAUNCHER_ACTIVITY_ID)) {
							support.setEnabledActivityIds(ids);
						}
					}
				}
			}
		});
	}
}
