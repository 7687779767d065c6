/*
 * Keeps one ManagedPreferenceStore per bundle id behind a single shared instance, making each
 * store on the first request for that id.
 */
package com.ibm.collaboration.realtime.ui.managedprefs;

import com.ibm.rcp.managedsettings.ManagedSettingsScope;

import java.util.HashMap;
import java.util.Map;

/**
 * One managed preference store per bundle.
 */
public class PreferenceStoreMgr {

	private static final PreferenceStoreMgr instance = new PreferenceStoreMgr();

	private final Map<String, ManagedPreferenceStore> stores = new HashMap<String, ManagedPreferenceStore>();

	public static PreferenceStoreMgr getInstance() {
		return instance;
	}

	/**
	 * Synchronized so two threads asking for a new id at once cannot each make and store their
	 * own; a null id is kept like any other key.
	 */
	public synchronized ManagedPreferenceStore getPreferenceStore(String bundleId) {
		ManagedPreferenceStore store = stores.get(bundleId);
		if (store == null) {
			store = new ManagedPreferenceStore(new ManagedSettingsScope(), bundleId);
			stores.put(bundleId, store);
		}
		return store;
	}
}
