/* Stand-in for the client platform's com.ibm.rcp.managedsettings.ManagedSettingsScope (outside code that cannot be had): called members only. */
package com.ibm.rcp.managedsettings;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
public class ManagedSettingsScope {


	public IEclipsePreferences getNode(String p0) {
		return null;
	}



	public boolean isReadOnly(String p0, String p1) {
		return false;
	}
}
