package com.ibm.collaboration.realtime;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The capabilities of one login of a person: capability key to value.
 */
public class CapabilitiesList {

	/**
	 * Keeps capabilities in the order first put; putting an existing key replaces its value but
	 * keeps its place.
	 */
	private final Map<String, String> capabilities = new LinkedHashMap<String, String>();

	/**
	 * @throws NullValueException when the key or value is null
	 */
	public synchronized void put(String key, String value) throws NullValueException {
		// Nulls are refused, so a null from getCapabilityByKey always means the key is absent.
		if (key == null || value == null) {
			throw new NullValueException("null capability " + key + "=" + value); //$NON-NLS-1$ //$NON-NLS-2$
		}
		capabilities.put(key, value);
	}

	public synchronized void remove(String key) {
		capabilities.remove(key);
	}

	public synchronized boolean exists(String key) {
		return capabilities.containsKey(key);
	}

	/**
	 * @return the value of the capability, or null
	 */
	public synchronized String getCapabilityByKey(String key) {
		return capabilities.get(key);
	}

	public synchronized Set<String> getKeys() {
		// A copy: later changes to the list don't show in it, nor the other way round.
		return new java.util.LinkedHashSet<String>(capabilities.keySet());
	}

	public synchronized Map<String, String> getCapabilities() {
		// A copy, as with getKeys.
		return new LinkedHashMap<String, String>(capabilities);
	}

	public synchronized String toString() {
		return capabilities.toString();
	}
}
