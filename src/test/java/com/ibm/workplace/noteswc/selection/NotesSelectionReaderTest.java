/*
 * Checks how NotesSelectionReader turns a selection message, given as XML, into an
 * IStructuredSelection of NotesDocumentSummary elements. Each test builds the message as a string
 * and passes it through the select helper. It then reads the elements in document order and checks
 * their URLs and display names.
 */
package com.ibm.workplace.noteswc.selection;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.junit.Test;

/** The mail client's selection message becomes the selection other plug-ins are given. */
public class NotesSelectionReaderTest {

	/**
	 * Encodes the XML as UTF-8 and calls Parse before getSelection, because the selection is only
	 * built by parsing. getSelection is passed null.
	 */
	private static IStructuredSelection select(String xml) throws Exception {
		NotesSelectionReader reader = new NotesSelectionReader(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		reader.Parse();
		return (IStructuredSelection) reader.getSelection(null);
	}

	@Test
	public void selectedViewDocumentsBecomeSummaries() throws Exception {
		// The root element's class, handle and space-padded viewurl attributes are present, but
		// only the URLs of the two ViewNoteSelection children are checked.
		IStructuredSelection sel = select("<NotesSelection class=\"CViewNoteSelection\" handle=\"12\" viewurl=\" notes:///db.nsf/Inbox \">"
				+ "<ViewNoteSelection url=\"notes:///db.nsf/Inbox/A1\" imuserid=\"ann\"/>"
				+ "<ViewNoteSelection url=\"notes:///db.nsf/Inbox/B2\"/>"
				+ "</NotesSelection>");
		List<?> docs = sel.toList();
		assertEquals(2, docs.size());
		NotesDocumentSummary first = (NotesDocumentSummary) docs.get(0);
		assertEquals("notes:///db.nsf/Inbox/A1", first.getUrl());
		// The imuserid attribute supplies the display name. The second element has no imuserid and
		// is checked only for its URL.
		assertEquals("ann", first.getDisplayName());
		assertEquals("notes:///db.nsf/Inbox/B2", ((NotesDocumentSummary) docs.get(1)).getUrl());
	}

	@Test
	public void previewFlagFollowsTheNoteHandle() throws Exception {
		IStructuredSelection sel = select("<NotesSelection><DocTextSelection url=\"notes:///db.nsf/0/A1\" hnote=\"42\" preview=\"true\"/></NotesSelection>");
		// The hnote value 42 and preview="true" are appended to the URL as the query "?h=42&p=1".
		assertEquals("notes:///db.nsf/0/A1?h=42&p=1", ((NotesDocumentSummary) sel.getFirstElement()).getUrl());
	}

	@Test
	public void liveNamesAreSplitAndLoseAnUnqualifiedDomain() throws Exception {
		// One name attribute holds two comma-separated names. The first loses its "@Acme" domain
		// and the second keeps "@x.org", without the space that followed the comma.
		IStructuredSelection sel = select("<NotesSelection><livename name=\"Ann Lee@Acme, bob@x.org\"/></NotesSelection>");
		List<?> names = sel.toList();
		assertEquals(2, names.size());
		assertEquals("Ann Lee", ((NotesDocumentSummary) names.get(0)).getDisplayName());
		assertEquals("bob@x.org", ((NotesDocumentSummary) names.get(1)).getDisplayName());
	}
}
