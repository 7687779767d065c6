/*
 * Stand-in for the client platform's managed settings (preferences an administrator pushes and may
 * lock). Without a settings server every preference is one the user may set.
 */
package com.ibm.rcp.managedsettings;

public class InternalPrefSettings {

	private InternalPrefSettings() {
	}

	/**
	 * @return true when the preference is one the user may see and set
	 */
	public static boolean isPubSettings(String preferenceId) {
		return preferenceId != null;
	}
}
