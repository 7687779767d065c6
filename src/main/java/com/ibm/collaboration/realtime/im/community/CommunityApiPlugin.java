package com.ibm.collaboration.realtime.im.community;

import org.eclipse.core.runtime.Platform;

/** The community API's settings: preferences under its plug-in id. */
public class CommunityApiPlugin {

	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.im.community"; //$NON-NLS-1$

	private static final CommunityApiPlugin plugin = new CommunityApiPlugin();

	public static CommunityApiPlugin getDefault() {
		return plugin;
	}

	/** The boolean preference (false when not set or outside the platform). */
	public boolean getPrefAsBoolean(String key) {
		// Outside a running platform there is no preferences service, so false is returned; the
		// null lookup order searches the default scopes.
		return Platform.isRunning() && Platform.getPreferencesService().getBoolean(PLUGIN_ID, key, false, null);
	}
}
