/*
 * Stand-in for the client platform's managed settings (preferences an administrator pushes and may
 * lock). No settings server is rebuilt: the scope is the instance scope and nothing is locked.
 */
package com.ibm.rcp.managedsettings;

import com.ibm.rcp.managedsettings.preferences.ManagedSettingsPreferences;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class ManagedSettingsScope implements IScopeContext {

	public String getName() {
		return InstanceScope.SCOPE;
	}

	public IEclipsePreferences getNode(String qualifier) {
		return new ManagedSettingsPreferences(InstanceScope.INSTANCE.getNode(qualifier));
	}

	public IPath getLocation() {
		return InstanceScope.INSTANCE.getLocation();
	}

	/**
	 * @return whether an administrator locked the preference: never, without a settings server
	 */
	public boolean isReadOnly(String qualifier, String key) {
		return false;
	}
}
