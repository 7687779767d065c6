package com.ibm.notes.java.ui.internal.views;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

import com.ibm.notes.java.ui.views.NotesUIViewEntry;

/**
 * Reads a view's entries from the mail-client core's XML reply. The reply is parsed once; an
 * unreadable reply is the error. The core's entry elements are not named by any caller here
 * (its entry classes are the core's), so no entry is made from them.
 */
public class ViewReaderWrapper {

	private final ViewReaderError error;

	private final List entries = new ArrayList();

	public ViewReaderWrapper(InputStream xmlStream) {
		// Success keeps the error without a message, so getError never returns null.
		ViewReaderError result = new ViewReaderError();
		try {
			// DefaultHandler ignores all content, so the parse only checks that the reply is
			// well-formed XML.
			SAXParserFactory.newInstance().newSAXParser().parse(xmlStream, new DefaultHandler());
		} catch (Exception e) {
			// An exception without a message becomes the text "null", so it still counts as an
			// error.
			result = new ViewReaderError(String.valueOf(e.getMessage()));
		}
		error = result;
	}

	public ViewReaderError getError() {
		return error;
	}

	/** The view entries of the list, in order, without repeats. */
	protected Set<NotesUIViewEntry> listToSet(List entries) {
		// First occurrences keep their order, repeats by equals are dropped, and objects that are
		// not entries are skipped.
		Set<NotesUIViewEntry> set = new LinkedHashSet<NotesUIViewEntry>();
		for (Object o : entries)
			if (o instanceof NotesUIViewEntry)
				set.add((NotesUIViewEntry) o);
		return set;
	}

	public Set<NotesUIViewEntry> getDocumentSummaries() {
		return listToSet(entries);
	}
}
