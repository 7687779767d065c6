package com.ibm.designer.domino.preferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The designer's preferences: string values with defaults, kept in the workbench's instance and default
 * preferences of the page editor's plug-in when the platform runs (in memory otherwise), so the defaults are
 * those its registered preference initializer sets. Setting a value with notification tells the registered
 * listeners.
 */
public class DominoPreferenceManager {

	public static final String NODE = "com.ibm.designer.domino.xsp.editor"; //$NON-NLS-1$

	/** Event type of a palette profile activation. */
	public static final int PALETTE_PROFILE_ACTIVATED = 30;

	private static DominoPreferenceManager instance;

	private final Map<String, String> defaults = new ConcurrentHashMap<String, String>();
	private final Map<String, String> values = new ConcurrentHashMap<String, String>();
	private final CopyOnWriteArrayList<IDominoPreferenceListener> listeners = new CopyOnWriteArrayList<IDominoPreferenceListener>();

	public static synchronized DominoPreferenceManager getInstance() {
		if (instance == null) {
			instance = new DominoPreferenceManager();
		}
		return instance;
	}

	private IEclipsePreferences node() {
		return Platform.isRunning() ? InstanceScope.INSTANCE.getNode(NODE) : null;
	}

	/** The default scope's node: reading it first runs the plug-in's preference initializer. */
	private IEclipsePreferences defaultNode() {
		return Platform.isRunning() ? DefaultScope.INSTANCE.getNode(NODE) : null;
	}

	public void setDefault(String key, String value) {
		IEclipsePreferences node = defaultNode();
		if (node != null) {
			node.put(key, value);
		} else {
			defaults.put(key, value);
		}
	}

	public void setDefault(String key, boolean value) {
		setDefault(key, Boolean.toString(value));
	}

	/** The value of a key: its default when useDefault is set or when no value was set; may be null. */
	public String getValue(String key, boolean useDefault) {
		if (!useDefault) {
			IEclipsePreferences node = node();
			String v = node != null ? node.get(key, null) : values.get(key);
			if (v != null) {
				return v;
			}
		}
		IEclipsePreferences node = defaultNode();
		return node != null ? node.get(key, null) : defaults.get(key);
	}

	public boolean getBooleanValue(String key, boolean useDefault) {
		return Boolean.parseBoolean(getValue(key, useDefault));
	}

	/** The value as a number; 0 when it is missing or not a number. */
	public long getLongValue(String key, boolean useDefault) {
		try {
			return Long.parseLong(getValue(key, useDefault).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public void setValue(String key, String value) {
		setValue(key, value, false, 0, null);
	}

	/** Stores a value (null removes it) and, with notify, tells the listeners with the given type. */
	public void setValue(String key, String value, boolean notify, int type, Map<String, Object> extraProps) {
		IEclipsePreferences node = node();
		if (node != null) {
			if (value == null) {
				node.remove(key);
			} else {
				node.put(key, value);
			}
			try {
				node.flush();
			} catch (BackingStoreException e) {
				// kept in memory until the next flush
			}
		} else if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
		if (notify) {
			fire(new DominoPreferenceChangeEvent(key, value, type, extraProps));
		}
	}

	public void addPreferenceListener(IDominoPreferenceListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removePreferenceListener(IDominoPreferenceListener listener) {
		listeners.remove(listener);
	}

	private void fire(DominoPreferenceChangeEvent event) {
		for (IDominoPreferenceListener l : listeners) {
			l.preferenceChanged(event);
		}
	}

	/** Tells the listeners that another palette profile is now active. */
	public void notifyActivatePaletteProfile() {
		fire(new DominoPreferenceChangeEvent(null, null, PALETTE_PROFILE_ACTIVATED, null));
	}

	/** Key of the "show in palette" flag of a control. */
	public String getPalettePrefKey(String namespaceUri, String tagName) {
		return "domino.prefs.palette.show." + namespaceUri + "." + tagName; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Key of the position of a control in its palette drawer. */
	public String getPalettePositionPrefKey(String namespaceUri, String tagName) {
		return "domino.prefs.palette.position." + namespaceUri + "." + tagName; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Key of the "show" flag of a simple-action category. */
	public String getSimpleActionPrefKey(String categoryId) {
		return "domino.prefs.simple.actions.category." + categoryId; //$NON-NLS-1$
	}
}
