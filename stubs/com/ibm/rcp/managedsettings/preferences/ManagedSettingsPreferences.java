/* Stand-in for the client platform's com.ibm.rcp.managedsettings.preferences.ManagedSettingsPreferences (outside code that cannot be had): called members only. */
package com.ibm.rcp.managedsettings.preferences;

public class ManagedSettingsPreferences {

	public String[] keys() {
		return null;
	}

	public String get(String p0, Object p1) {
		return null;
	}
}
