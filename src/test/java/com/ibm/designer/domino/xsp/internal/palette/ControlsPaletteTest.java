/*
 * Checks that the controls tree provider, given the test library's registry, lists each tag
 * control once under XSPControlPaletteItem drawers and gives each its definition. The provider is
 * given an input before its elements are read, and every drawer's children are walked to collect
 * tag names.
 */
package com.ibm.designer.domino.xsp.internal.palette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.designer.domino.xsp.internal.XSPControlPaletteControl;
import com.ibm.designer.domino.xsp.internal.XSPControlPaletteItem;
import com.ibm.designer.domino.xsp.internal.XSPControlsTreeContentProvider;
import com.ibm.designer.domino.xsp.internal.builder.PageValidationTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The palette's control tree lists the tag controls of the project's registry under a
 * drawer, each with its definition.
 */
public class ControlsPaletteTest {

	@Test
	public void registeredControlsAreListed() throws Exception {
		XSPControlsTreeContentProvider provider = new XSPControlsTreeContentProvider(PageValidationTest.registry(), null);
		// A new input is set first, as a viewer would, and only then are the drawers read.
		provider.inputChanged(null, null, new Object());
		List<String> tags = new ArrayList<String>();
		List<String> keys = new ArrayList<String>();
		for (Object drawer : provider.getElements(null)) {
			assertTrue(drawer instanceof XSPControlPaletteItem);
			if (provider.hasChildren(drawer)) {
				for (Object control : provider.getChildren(drawer)) {
					tags.add(((XSPControlPaletteControl) control).getDefinition().getTagName());
					// Namespace URI plus tag name identifies a control, so "urn:test:lib label" is
					// one key; a repeated key shows a control listed twice.
					keys.add(((XSPControlPaletteControl) control).getDefinition().getNamespaceUri() + " " + tags.get(tags.size() - 1));
				}
			}
		}
		assertTrue(tags.toString(), tags.contains("label"));
		assertTrue(tags.toString(), tags.contains("view"));
		// a control is listed once (the same tag name may stand in two namespaces)
		assertEquals(keys.size(), new java.util.HashSet<String>(keys).size());
		// An object that is not one of its drawers has no children.
		assertFalse(provider.hasChildren(new Object()));
	}
}
