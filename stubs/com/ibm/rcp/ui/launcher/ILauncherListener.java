/* Stand-in for the client platform's launcher and window switcher (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.launcher;

/** Told before and after the launcher starts an item; clearing doIt in a pre call stops the launch. */
public interface ILauncherListener {
	void preLaunchItem(LauncherEvent event);

	void postLaunchItem(LauncherEvent event);

	void preLaunchItemInNewWindow(LauncherEvent event);

	void postLaunchItemInNewWindow(LauncherEvent event);
}
