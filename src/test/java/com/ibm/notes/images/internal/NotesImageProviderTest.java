/*
 * Checks how comma-separated index lists are parsed and how icon names are looked up by code.
 */
package com.ibm.notes.images.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Image keys name icons by index lists and codes that the provider resolves. */
public class NotesImageProviderTest {

	@Test
	public void indexListsAreRead() {
		assertArrayEquals(new int[] { 3, 40, 7 }, NotesImageProvider.getIntArrayFromString("3,40,7"));
		// An empty string gives null, not an empty array.
		assertNull(NotesImageProvider.getIntArrayFromString(""));
	}

	@Test(expected = NumberFormatException.class)
	public void aBadIndexFailsTheKey() {
		NotesImageProvider.getIntArrayFromString("3,x");
	}

	@Test
	public void iconCodesAreDecimal() {
		assertEquals("Outdent_Rtl", IconLookup.getIconName("1127"));
		// The lookup matches the exact text, so a leading zero makes the same number unknown.
		assertNull(IconLookup.getIconName("01127"));
	}
}
