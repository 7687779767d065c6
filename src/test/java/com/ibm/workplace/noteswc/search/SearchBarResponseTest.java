/*
 * Parses a searchbar reply with SearchBarResponse and checks each field against the class's
 * command and container constants. Unknown or missing values fall back to CMD_UNKNOWN,
 * TYPE_UNKNOWN and a height of -1.
 */
package com.ibm.workplace.noteswc.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The search bar's reply from the mail client is read: window handle, command, container, focus and height. */
public class SearchBarResponseTest {

	private static SearchBarResponse read(String xml) throws Exception {
		SearchBarResponse r = new SearchBarResponse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		r.Parse();
		return r;
	}

	@Test
	public void searchReplyIsRead() throws Exception {
		SearchBarResponse r = read("<response><searchbar hWnd=\"1a2b\" command=\"Search\" container=\"view\" where=\"up\" height=\"24\" text=\"budget\"/></response>");
		// not decimal, so read as hex
		assertEquals(0x1a2b, r.gethwndNative());
		assertEquals(SearchBarResponse.CMD_SEARCH, r.getCommand());
		assertEquals(SearchBarResponse.TYPE_VIEW, r.getContainer());
		// where="up" puts the focus outside the view.
		assertFalse(r.isViewFocus());
		assertEquals(24, r.getHeight());
		assertEquals("budget", r.getText());
	}

	@Test
	public void commandAndHeightResetPerReplyWhileFocusStays() throws Exception {
		// A fresh reader given only hWnd and an unrecognised command shows the defaults; 42 is
		// decimal, so unlike 1a2b it keeps its value.
		SearchBarResponse r = read("<response><searchbar hWnd=\"42\" command=\"frobnicate\"/></response>");
		assertEquals(42, r.gethwndNative());
		assertEquals(SearchBarResponse.CMD_UNKNOWN, r.getCommand());
		assertEquals(SearchBarResponse.TYPE_UNKNOWN, r.getContainer());
		assertEquals(-1, r.getHeight());
		assertTrue(r.isViewFocus());
	}
}
