package com.ibm.collaboration.realtime.login;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The log-in plug-in: its preferences decide whether the user stays logged in and may exit.
 */
public class LoginActivator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.login"; //$NON-NLS-1$

	/**
	 * Set in start and cleared in stop; getDefault returns null outside that span.
	 */
	private static LoginActivator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set before getCommunity, which may need the plug-in's preferences.
		plugin = this;
		// the community of the settings is the default community before its log-in (views restored at the start ask for it)
		LoginEarlyStartup.getCommunity();
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop so no caller gets a stopping plug-in.
		plugin = null;
		super.stop(context);
	}

	public static LoginActivator getDefault() {
		return plugin;
	}

	/**
	 * @return the boolean preference of the log-in plug-in (false when not set)
	 */
	public boolean getPrefAsBoolean(String key) {
		// Uses the default scope search order; a missing key gives false.
		return Platform.getPreferencesService().getBoolean(PLUGIN_ID, key, false, null);
	}

	/**
	 * @return true when the user may not log out
	 */
	public boolean alwaysLoggedIn() {
		return getPrefAsBoolean("alwaysLoggedIn"); //$NON-NLS-1$
	}

	/**
	 * @return true when the user may not exit the client
	 */
	public boolean disableExit() {
		return getPrefAsBoolean("disableExit"); //$NON-NLS-1$
	}
}
