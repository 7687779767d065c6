/*
 * Checks how palette profiles are kept in preferences. The profile list is saved as profile keys
 * joined by ":~:" and read back as sorted names. The active profile is saved by key and read back
 * by name. A profile's control string is split into drawer and control entries. Adding, removing
 * and renaming profiles whose names are prefixes of others must not disturb those others. Each
 * test clears the values it stored, because the preferences outlive the test.
 */
package com.ibm.designer.domino.xsp.palette;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import com.ibm.designer.domino.preferences.DominoPreferenceManager;

import org.junit.Test;

/** Palette profiles: the saved profiles, the active one and the controls each one shows, in order. */
public class PaletteProfileUtilsTest {

	@Test
	public void profilesAreStoredAndTheirControlsRead() {
		String forms = PaletteProfileUtils.getProfileKey("Forms");
		String basic = PaletteProfileUtils.getProfileKey("Basic");
		// Saved in the order Forms, Basic; the names come back as Basic, Forms.
		PaletteProfileUtils.saveListOfProfiles(forms + ":~:" + basic);
		assertArrayEquals(new String[] { "Basic", "Forms" }, PaletteProfileUtils.getProfilesNamesArrayFromWorkspace());
		// an empty name stands for the default profile
		assertEquals(PaletteProfileUtils.getProfileKey(PaletteProfileUtils.getDefaultProfileName()), PaletteProfileUtils.getProfileKey(""));

		// Saved by its key and read back as the plain name "Forms".
		PaletteProfileUtils.saveActiveProfileAs(forms);
		assertEquals("Forms", PaletteProfileUtils.getActiveProfile());

		// drawers (key=position) and controls (key=visible;pos=position); a hidden or negative entry is kept out
		HashMap<String, ProfileTreeControlInfo> controls = new HashMap<String, ProfileTreeControlInfo>();
		// "core=0" is a drawer at position 0. core.inputText is visible at 2, and core.button is
		// hidden at 1 yet still kept with visibility false. core.link, with position -1, is the
		// only entry left out of the map.
		PaletteProfileUtils.deconstructSeparatedString(
				"core=0:~:core.inputText=true;pos=2:~:core.button=false;pos=1:~:core.link=true;pos=-1", controls);
		assertTrue(controls.get("core").isDrawer());
		assertTrue(controls.get("core.inputText").is_controlVisibility());
		assertEquals(2, controls.get("core.inputText").get_controlPosition());
		assertFalse(controls.get("core.button").is_controlVisibility());
		assertNull(controls.get("core.link"));

		// Saving null for the list and for the active profile clears them: no names and no active
		// profile.
		PaletteProfileUtils.saveListOfProfiles(null);
		PaletteProfileUtils.saveActiveProfileAs(null);
		assertEquals(0, PaletteProfileUtils.getProfilesNamesArrayFromWorkspace().length);
		assertNull(PaletteProfileUtils.getActiveProfile());
	}

	/** A profile whose name begins another's is its own entry of the list; renamed to its own name, it keeps its controls. */
	@Test
	public void profilesWhoseNamesBeginOthersAreAddedRemovedAndRenamed() {
		String basic = PaletteProfileUtils.getProfileKey("Basic");
		PaletteProfileUtils.saveListOfProfiles(PaletteProfileUtils.getProfileKey("Forms") + ":~:" + basic);
		// "Form" begins "Forms" but becomes a separate third name.
		PaletteProfileUtils.addProfileNameToList("Form");
		assertArrayEquals(new String[] { "Basic", "Form", "Forms" }, PaletteProfileUtils.getProfilesNamesArrayFromWorkspace());
		// Removing "Form" leaves "Forms"; removing "Forms" then leaves only Basic.
		PaletteProfileUtils.removeProfile("Form");
		assertArrayEquals(new String[] { "Basic", "Forms" }, PaletteProfileUtils.getProfilesNamesArrayFromWorkspace());
		PaletteProfileUtils.removeProfile("Forms");
		assertArrayEquals(new String[] { "Basic" }, PaletteProfileUtils.getProfilesNamesArrayFromWorkspace());

		// Stores the controls of Basic directly under its key.
		DominoPreferenceManager.getInstance().setValue(basic, "core=0");
		// Renaming a profile to its own name keeps the stored "core=0" and keeps one entry in the
		// list.
		PaletteProfileUtils.renameProfile("Basic", "Basic");
		assertEquals("core=0", DominoPreferenceManager.getInstance().getValue(basic, false));
		assertArrayEquals(new String[] { "Basic" }, PaletteProfileUtils.getProfilesNamesArrayFromWorkspace());

		// Removes Basic's stored controls and the list so that no profile is left behind.
		PaletteProfileUtils.removePreference(basic);
		PaletteProfileUtils.saveListOfProfiles(null);
	}
}
