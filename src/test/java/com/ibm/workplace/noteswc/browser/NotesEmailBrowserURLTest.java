package com.ibm.workplace.noteswc.browser;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The mail client's request to show a MIME mail in the embedded email browser is read. */
public class NotesEmailBrowserURLTest {

	/**
	 * Parse() is called once here, so each test only reads the getters afterwards.
	 */
	private static NotesEmailBrowserURL read(String xml) throws Exception {
		NotesEmailBrowserURL u = new NotesEmailBrowserURL(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		u.Parse();
		return u;
	}

	@Test
	public void showRequestIsRead() throws Exception {
		NotesEmailBrowserURL u = read("<request><emailbrowser action=\"create\" url=\"file:///tmp/mail.html\" hWnd=\"77\""
				+ " height=\"300\" extwindowwidth=\"640\" focus=\"TRUE\"/></request>");
		assertEquals("create", u.getAction());
		assertEquals("file:///tmp/mail.html", u.getURL());
		assertEquals(77, u.getWinHandle());
		// The maximum window width comes from extwindowwidth; height and focus are sent but not
		// checked here.
		assertEquals(640, u.getMaxWinWidth());
	}

	@Test
	public void badNumbersFallBack() throws Exception {
		// Both numbers are unreadable: hWnd "x" reads as 0, and width "wide" reads as
		// Integer.MAX_VALUE.
		NotesEmailBrowserURL u = read("<request><emailbrowser action=\"resize\" hWnd=\"x\" extwindowwidth=\"wide\"/></request>");
		assertEquals(0, u.getWinHandle());
		assertEquals(Integer.MAX_VALUE, u.getMaxWinWidth());
	}
}
