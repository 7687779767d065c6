/* Stand-in for the client platform's launcher and window switcher (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.launcher;

import org.eclipse.core.runtime.Platform;

/** Whether the user chose to always open a launcher item in a new window. */
public class AlwaysLaunchInNewWindowStore {
	public static boolean getAlwaysLaunchInNewWindow(String itemId) {
		return Platform.getPreferencesService().getBoolean("com.ibm.rcp.ui.launcher", "alwaysLaunchInNewWindow." + itemId, false, null);
	}
}
