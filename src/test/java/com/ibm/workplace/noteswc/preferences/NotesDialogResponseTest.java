package com.ibm.workplace.noteswc.preferences;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** A preference page reads the mail client's reply to its dialog request: the pane's window and the result. */
public class NotesDialogResponseTest {

	private static NotesDialogResponse read(String xml) throws Exception {
		NotesDialogResponse r = new NotesDialogResponse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		r.Parse();
		return r;
	}

	@Test
	public void dialogReplyGivesWindowAndResult() throws Exception {
		// hWnd and result are read as decimal ints.
		NotesDialogResponse r = read("<response><dialog hWnd=\"4711\" result=\"1\"/></response>");
		assertEquals(4711, r.gethwndNative());
		assertEquals(1, r.getResult());
		// A response with no dialog element leaves both values at 0.
		NotesDialogResponse none = read("<response/>");
		assertEquals(0, none.gethwndNative());
		assertEquals(0, none.getResult());
	}
}
