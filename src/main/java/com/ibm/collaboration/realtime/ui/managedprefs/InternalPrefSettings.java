package com.ibm.collaboration.realtime.ui.managedprefs;

/**
 * Which preferences are the client's published settings (those a user may edit unless an
 * administrator locked them): every preference with an id.
 */
public class InternalPrefSettings {

	private InternalPrefSettings() {
	}

	public static boolean isPubSettings(String preferenceId) {
		// Null is the only id that is not a published setting.
		return preferenceId != null;
	}
}
