package com.ibm.designer.domino.xsp.palette;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import com.ibm.designer.domino.preferences.DominoPreferenceManager;

import org.junit.Test;

import com.ibm.designer.domino.xsp.internal.XSPControlPaletteControl;
import com.ibm.designer.domino.xsp.internal.builder.PageValidationTest;

import java.util.ArrayList;
import java.util.List;

/** Palette profiles: the saved profiles, the active one and the controls each one shows, in order. */
public class PaletteProfileUtilsTest {

	@Test
	public void profilesAreStoredAndTheirControlsRead() {
		String forms = PaletteProfileUtils.getProfileKey("Forms");
		String basic = PaletteProfileUtils.getProfileKey("Basic");
		PaletteProfileUtils.saveListOfProfiles(forms + ":~:" + basic);
		assertArrayEquals(new String[] { "Basic", "Forms" }, PaletteProfileUtils.getProfilesNamesArrayFromWorkspace());
		// an empty name stands for the default profile
		assertEquals(PaletteProfileUtils.getProfileKey(PaletteProfileUtils.getDefaultProfileName()), PaletteProfileUtils.getProfileKey(""));

		PaletteProfileUtils.saveActiveProfileAs(forms);
		assertEquals("Forms", PaletteProfileUtils.getActiveProfile());

		// drawers (key=position) and controls (key=visible;pos=position); a hidden or negative entry is kept out
		HashMap<String, ProfileTreeControlInfo> controls = new HashMap<String, ProfileTreeControlInfo>();
		PaletteProfileUtils.deconstructSeparatedString(
				"core=0:~:core.inputText=true;pos=2:~:core.button=false;pos=1:~:core.link=true;pos=-1", controls);
		assertTrue(controls.get("core").isDrawer());
		assertTrue(controls.get("core.inputText").is_controlVisibility());
		assertEquals(2, controls.get("core.inputText").get_controlPosition());
		assertFalse(controls.get("core.button").is_controlVisibility());
		assertNull(controls.get("core.link"));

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
		PaletteProfileUtils.addProfileNameToList("Form");
		assertArrayEquals(new String[] { "Basic", "Form", "Forms" }, PaletteProfileUtils.getProfilesNamesArrayFromWorkspace());
		PaletteProfileUtils.removeProfile("Form");
		assertArrayEquals(new String[] { "Basic", "Forms" }, PaletteProfileUtils.getProfilesNamesArrayFromWorkspace());
		PaletteProfileUtils.removeProfile("Forms");
		assertArrayEquals(new String[] { "Basic" }, PaletteProfileUtils.getProfilesNamesArrayFromWorkspace());

		DominoPreferenceManager.getInstance().setValue(basic, "core=0");
		PaletteProfileUtils.renameProfile("Basic", "Basic");
		assertEquals("core=0", DominoPreferenceManager.getInstance().getValue(basic, false));
		assertArrayEquals(new String[] { "Basic" }, PaletteProfileUtils.getProfilesNamesArrayFromWorkspace());

		PaletteProfileUtils.removePreference(basic);
		PaletteProfileUtils.saveListOfProfiles(null);
	}

	/** With no active profile, a drawer lists its core controls first, then those of other namespaces by label. */
	@Test
	public void otherNamespaceControlsFollowTheCoreOnesByLabel() throws Exception {
		PaletteProfileUtils.saveActiveProfileAs(null);
		PaletteProfilesTreeContentProvider provider = new PaletteProfilesTreeContentProvider(PageValidationTest.registry());
		provider.inputChanged(null, null, new Object());
		List<String> order = new ArrayList<String>();
		for (Object drawer : provider.getElements(null)) {
			for (Object control : provider.getChildren(drawer)) {
				XSPControlPaletteControl c = (XSPControlPaletteControl) control;
				order.add(c.getDefinition().getNamespaceUri() + " " + c.getLabel());
			}
		}
		// the test library's controls (label, view) share the "Other Controls" drawer with a core one
		int core = order.indexOf("http://www.ibm.com/xsp/core null");
		assertTrue(order.toString(), core >= 0 && core < order.indexOf("urn:test:lib label"));
		assertTrue(order.toString(), order.indexOf("urn:test:lib label") < order.indexOf("urn:test:lib view"));
	}
}
