/*
 * Parses a globalmenus message with NotesGlobalMenusReader. Each topmenu becomes a
 * NotesTopMenuItem, its childmenu elements become NotesMenuItem children, and nested childmenu
 * elements become sub-items. Ids are read as ints, and an unclosed message surfaces as
 * ParserException.
 */
package com.ibm.workplace.noteswc.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;

/** A global-menus IPC message is read into the menu tree that is merged into the workbench menus. */
public class NotesGlobalMenusReaderTest {

	private static List<?> read(String xml) throws Exception {
		NotesGlobalMenusReader reader = new NotesGlobalMenusReader(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		reader.Parse();
		// The result is a raw list, so callers cast its entries to NotesTopMenuItem.
		return (List<?>) reader.getResultObject();
	}

	@Test
	public void menuMessageBecomesTopMenuWithNestedItems() throws Exception {
		List<?> tops = read("<globalmenus><topmenu name=\"File\" id=\"7\">"
				+ "<childmenu name=\"New\" id=\"10\" hassubmenu=\"1\">"
				+ "<childmenu name=\"Memo\" id=\"11\" accelerator=\"Ctrl+M\"/>"
				+ "<childmenu name=\"Mail@Home\" id=\"12\"/>"
				+ "</childmenu>"
				+ "<childmenu name=\"Close\" id=\"20\"/>"
				+ "</topmenu></globalmenus>");
		assertEquals(1, tops.size());
		NotesTopMenuItem top = (NotesTopMenuItem) tops.get(0);
		assertEquals("File", top.getName());
		assertEquals(7, top.getId());
		NotesMenuItem[] children = top.getChildMenuItems();
		assertEquals(2, children.length);
		// New declares hassubmenu="1" and has children, so it reports a submenu; Close has neither
		// and reports none.
		assertTrue(children[0].hasSubMenu());
		assertEquals(20, children[1].getId());
		assertFalse(children[1].hasSubMenu());
		NotesMenuItem[] sub = children[0].getSubMenuItems();
		assertEquals(2, sub.length);
		// the accelerator follows a tab; a name with '@' and no tab gets a second '@'
		assertEquals("Memo\tCtrl+M", sub[0].getName());
		assertEquals("Mail@Home@", sub[1].getName());
	}

	@Test(expected = com.ibm.workplace.notes.ipc.xml.parser.ParserException.class)
	public void brokenMessageIsAParserException() throws Exception {
		// Neither topmenu nor globalmenus is ever closed.
		read("<globalmenus><topmenu name=\"File\" id=\"7\">");
	}
}
