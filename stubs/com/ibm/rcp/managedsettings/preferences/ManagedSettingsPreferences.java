/*
 * Stand-in for the client platform's managed-settings preference node (outside code that cannot be
 * had). No settings server is rebuilt: the node is the instance-scope node of the same name, and
 * nothing is locked by an administrator.
 */
package com.ibm.rcp.managedsettings.preferences;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferenceNodeVisitor;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class ManagedSettingsPreferences implements IEclipsePreferences {
	private final IEclipsePreferences node;

	public ManagedSettingsPreferences(IEclipsePreferences node) {
		this.node = node;
	}

	/** Whether an administrator locked key: never, without a settings server. */
	public boolean isReadOnly(String key) {
		return false;
	}

	public void addNodeChangeListener(INodeChangeListener listener) { node.addNodeChangeListener(listener); }
	public void removeNodeChangeListener(INodeChangeListener listener) { node.removeNodeChangeListener(listener); }
	public void addPreferenceChangeListener(IPreferenceChangeListener listener) { node.addPreferenceChangeListener(listener); }
	public void removePreferenceChangeListener(IPreferenceChangeListener listener) { node.removePreferenceChangeListener(listener); }
	public void removeNode() throws BackingStoreException { node.removeNode(); }
	public Preferences node(String path) { return node.node(path); }
	public void accept(IPreferenceNodeVisitor visitor) throws BackingStoreException { node.accept(visitor); }
	public void put(String key, String value) { node.put(key, value); }
	public String get(String key, String def) { return node.get(key, def); }
	public void remove(String key) { node.remove(key); }
	public void clear() throws BackingStoreException { node.clear(); }
	public void putInt(String key, int value) { node.putInt(key, value); }
	public int getInt(String key, int def) { return node.getInt(key, def); }
	public void putLong(String key, long value) { node.putLong(key, value); }
	public long getLong(String key, long def) { return node.getLong(key, def); }
	public void putBoolean(String key, boolean value) { node.putBoolean(key, value); }
	public boolean getBoolean(String key, boolean def) { return node.getBoolean(key, def); }
	public void putFloat(String key, float value) { node.putFloat(key, value); }
	public float getFloat(String key, float def) { return node.getFloat(key, def); }
	public void putDouble(String key, double value) { node.putDouble(key, value); }
	public double getDouble(String key, double def) { return node.getDouble(key, def); }
	public void putByteArray(String key, byte[] value) { node.putByteArray(key, value); }
	public byte[] getByteArray(String key, byte[] def) { return node.getByteArray(key, def); }
	public String[] keys() throws BackingStoreException { return node.keys(); }
	public String[] childrenNames() throws BackingStoreException { return node.childrenNames(); }
	public Preferences parent() { return node.parent(); }
	public boolean nodeExists(String pathName) throws BackingStoreException { return node.nodeExists(pathName); }
	public String name() { return node.name(); }
	public String absolutePath() { return node.absolutePath(); }
	public void flush() throws BackingStoreException { node.flush(); }
	public void sync() throws BackingStoreException { node.sync(); }
}
