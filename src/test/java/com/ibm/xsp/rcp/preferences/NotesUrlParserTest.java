package com.ibm.xsp.rcp.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import lotus.domino.NotesException;

import org.junit.Test;

/** Mail-client URLs of applications and their pages are split into their parts. */
public class NotesUrlParserTest {

	@Test
	public void pageUrlIsSplitIntoServerDatabaseItemCommandAndParameters() throws Exception {
		// The %2F in the path decodes to a slash, and the first query item, OpenXPage, becomes the
		// command.
		NotesUrlParser p = new NotesUrlParser("notes://Srv1/apps%2Fsales.nsf/main.xsp?OpenXPage&mode=edit&id=7");
		assertEquals("Srv1", p.getServer());
		assertEquals("apps/sales.nsf", p.getFilePath());
		assertNull(p.getReplicaId());
		assertEquals("openxpage", p.getCommand());
		assertArrayEquals(new String[] { "mode=edit", "id=7" }, p.getParams());
		// Parameter lookup ignores case: "MODE" finds "mode=edit".
		assertEquals("edit", p.getParameterValue("MODE"));
	}

	@Test
	public void replicaIdsViewsAndDocumentsAreRecognised() throws Exception {
		// The 16-hex-digit segment is taken as a replica id, so no file path is set; the next
		// segment is the view and the 32-hex one the document.
		NotesUrlParser p = new NotesUrlParser("notes://Srv1/85257A3B0044F1C2/Contacts/0123456789ABCDEF0123456789ABCDEF");
		assertEquals("85257A3B0044F1C2", p.getReplicaId());
		assertNull(p.getFilePath());
		assertEquals("Contacts", p.getViewName());
		assertEquals("0123456789ABCDEF0123456789ABCDEF", p.getDocument());
		// no command: every query item is a parameter
		p = new NotesUrlParser("notes://Srv1/db.nsf/Page1?a=1&b=2");
		assertNull(p.getCommand());
		assertArrayEquals(new String[] { "a=1", "b=2" }, p.getParams());
	}

	@Test
	public void urlsOfOtherProtocolsOrWithoutDatabaseAreRefused() {
		// Three refusals: another scheme, no host, and a host with no database segment.
		for (String url : new String[] { "http://srv/db.nsf", "notes:/", "notes://onlyserver" }) {
			try {
				new NotesUrlParser(url);
				fail(url);
			} catch (NotesException e) {
				assertEquals(4000, e.id);
			}
		}
	}
}
