/*
 * Feeds context-menu XML to NotesContextMenuReader through a byte stream and checks the native
 * selection handle and the NotesMenuItem list it builds. Each action element becomes one item in
 * document order, with separators included. A malformed message must surface as ParserException.
 */
package com.ibm.workplace.noteswc.contextmenus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;

/** A context menu sent by the mail client is read into menu items. */
public class NotesContextMenuReaderTest {

	private static NotesContextMenuReader read(String xml) throws ParserException {
		NotesContextMenuReader r = new NotesContextMenuReader(new ByteArrayInputStream(xml.getBytes()));
		// Parse must run before any getter, so the helper hands back the reader only after
		// parsing.
		r.Parse();
		return r;
	}

	@Test
	public void readsHandleAndActions() throws Exception {
		NotesContextMenuReader r = read("<contextmenus><NotesSelection handle=\"42\"/>"
				+ "<action path=\"\\File\\Edit\" name=\"File\\Open \" id=\"7\" displaytype=\"checkbox\" enabled=\"false\" check=\"TRUE\" accelerator=\"Ctrl+O\" addaction=\"true\"/>"
				+ "<action name=\"Copy\" id=\"8\" enabled=\"true\"/><action displaytype=\"separator\"/></contextmenus>");
		assertEquals(42, r.getHandleNative());
		List items = (List) r.getResultObject();
		assertEquals(3, items.size());
		NotesMenuItem open = (NotesMenuItem) items.get(0);
		// The name keeps only the part after the backslash, without its trailing space, and the
		// path loses its leading backslash.
		assertEquals("Open", open.getName());
		assertEquals("File\\Edit", open.getPath());
		assertEquals("7", open.getId());
		assertEquals("Ctrl+O", open.getAccelerator());
		assertFalse(open.isEnabled());
		assertTrue(open.isChecked());
		assertTrue(open.needActionHandler());
		assertTrue(((NotesMenuItem) items.get(1)).isEnabled());
		assertTrue(((NotesMenuItem) items.get(2)).isSeperator());
	}

	@Test
	public void badHandleIsZero() throws Exception {
		// A handle that is not a number reads as 0 instead of failing the parse.
		assertEquals(0, read("<contextmenus><NotesSelection handle=\"x1\"/></contextmenus>").getHandleNative());
	}

	@Test(expected = ParserException.class)
	public void brokenMessageFails() throws Exception {
		read("<contextmenus><action name=");
	}
}
