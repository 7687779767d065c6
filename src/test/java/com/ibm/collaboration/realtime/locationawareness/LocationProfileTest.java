/*
 * Gives a location plug-in a file-backed preference store. Two profiles are saved through the
 * profile manager, the in-memory list is emptied, and the list is reloaded from what the file
 * holds. The reloaded profiles are matched against network locations built from address, gateway
 * MAC, mask and subnet. A third profile for a network already kept is seen to replace the stored
 * one.
 */
package com.ibm.collaboration.realtime.locationawareness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.Test;

/**
 * A kept location profile is saved, read back, and matched to the network the client is on.
 */
public class LocationProfileTest {

	@Test
	public void profileSavedReloadedAndMatchedToNetwork() throws Exception {
		File file = new File(Files.createTempDirectory("loc").toFile(), "prefs");
		final PreferenceStore prefs = new PreferenceStore(file.getPath());
		// Overriding getPreferenceStore makes the plug-in use the store backed by the temporary
		// file.
		LocationPlugin plugin = new LocationPlugin() {
			public IPreferenceStore getPreferenceStore() {
				return prefs;
			}
		};
		LocProfileConfig office = new LocProfileConfig();
		office.setNetAddr("10.1.2.0", "00:1A:2B:3C:4D:5E");
		office.setPersonal_loc("Office, 3rd floor");
		office.setCity("Dublin");
		LocProfileConfig home = new LocProfileConfig();
		home.setNetAddr("192.168.1.0", "aa:bb:cc:dd:ee:ff");
		home.setPersonal_loc("Home");
		home.setShare_loc(false);

		LocProfileMgr mgr = LocProfileMgr.getDefault();
		mgr.addProfileConfig(office);
		mgr.updateProfileConfig(home);
		// Emptying the list in memory means the two profiles counted after reloading can only come
		// from the file.
		mgr.setAllProfileConfigs(new java.util.ArrayList<LocProfileConfig>());
		// A second store reads the file afresh; its profiles string is copied into the plug-in's
		// store before loadLocProfileConfigFile parses it.
		PreferenceStore reread = new PreferenceStore(file.getPath());
		reread.load();
		prefs.setValue(LocProfileConfigConstants.LOC_PROFILES, reread.getString(LocProfileConfigConstants.LOC_PROFILES));
		mgr.loadLocProfileConfigFile();
		assertEquals(2, mgr.getAllProfileConfigs().size());

		// the gateway MAC matches in any case; the subnet must be the same
		plugin.currentNetLoc = new NetLocation("10.1.2.77", "00:1a:2b:3c:4d:5e", "255.255.255.0", "10.1.2.0");
		// Matches the office profile although the current MAC is lower case and the stored one
		// upper case.
		assertEquals("Office, 3rd floor", plugin.getCurrentLocationDisplayName());
		LocProfileConfig match = mgr.locationIsInLocalStore(plugin.currentNetLoc);
		assertEquals("Dublin", match.getCity());
		plugin.currentNetLoc = new NetLocation("192.168.1.5", "AA:BB:CC:DD:EE:FF", "255.255.255.0", "192.168.1.0");
		assertEquals("Home", plugin.getCurrentLocationDisplayName());
		assertEquals(false, mgr.locationIsInLocalStore(plugin.currentNetLoc).isShare_loc());
		plugin.currentNetLoc = new NetLocation("10.1.3.77", "00:1a:2b:3c:4d:5e", "255.255.255.0", "10.1.3.0");
		assertNull(plugin.getCurrentLocationDisplayName());

		// a profile for a network already kept replaces it
		LocProfileConfig moved = new LocProfileConfig();
		moved.setNetAddr("192.168.1.0", "AA:BB:CC:DD:EE:FF");
		moved.setPersonal_loc("Home office");
		mgr.updateProfileConfig(moved);
		assertEquals(2, mgr.getAllProfileConfigs().size());
		plugin.currentNetLoc = new NetLocation("192.168.1.9", "aa:bb:cc:dd:ee:ff", "255.255.255.0", "192.168.1.0");
		assertEquals("Home office", plugin.getCurrentLocationDisplayName());
	}
}
