/*
 * Feeds request XML to NotesEmailBrowserURL and checks what Parse reads from it: the action, the
 * URL, the window handle and the maximum window width. It also checks the fallback values for
 * attributes that are not numbers. The last test turns off a mail's embedded-experience URLs and
 * expects no data model back. That test changes a system property, the EEEnablement state and a
 * temporary file, and it restores all three in finally so later tests start clean.
 */
package com.ibm.workplace.noteswc.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.ibm.workplace.noteswc.ee.EEEnablement;

/** The mail client's request to show a MIME mail in the embedded email browser is read. */
public class NotesEmailBrowserURLTest {

	/**
	 * Encodes the XML as UTF-8, wraps it in a stream and calls Parse before returning, so callers
	 * only ever see a parsed object.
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
		assertEquals(640, u.getMaxWinWidth());
	}

	@Test
	public void badNumbersFallBack() throws Exception {
		// "x" and "wide" are not numbers, so the handle comes back as 0 and the width as
		// Integer.MAX_VALUE.
		NotesEmailBrowserURL u = read("<request><emailbrowser action=\"resize\" hWnd=\"x\" extwindowwidth=\"wide\"/></request>");
		assertEquals(0, u.getWinHandle());
		assertEquals(Integer.MAX_VALUE, u.getMaxWinWidth());
	}

	/** A mail's embedded experience whose URL and gadget are both disabled by the user is not rendered, though trusted. */
	@Test
	public void disabledEmbeddedExperienceIsNotRendered() throws Exception {
		// The path of this file goes straight into the embed attribute of the request.
		File model = File.createTempFile("mail", ".xml");
		Files.write(model.toPath(), "<embed><url>http://127.0.0.1/app</url><gadget>http://127.0.0.1/g.xml</gadget></embed>".getBytes("UTF-8"));
		List<String> urls = Arrays.asList("http://127.0.0.1/app", "http://127.0.0.1/g.xml");
		// The trusted-site prefix covers both URLs, so being disabled is the only thing that can
		// keep the model from being rendered.
		System.setProperty("com.ibm.rcp.toolbox.eeTrustedSites", "http://127.0.0.1/");
		// Passing true puts both URLs in the disabled list, which the size check of 2 confirms.
		// The call with false in finally takes them out again.
		EEEnablement.setEEEnablement(urls, true);
		try {
			assertNull(read("<request><emailbrowser action=\"create\" embed=\"" + model + "\"/></request>").getEEDataModel());
			assertEquals(2, EEEnablement.getDisabledUrls().size());
		} finally {
			EEEnablement.setEEEnablement(urls, false);
			System.clearProperty("com.ibm.rcp.toolbox.eeTrustedSites");
			model.delete();
		}
	}
}
