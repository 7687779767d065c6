package com.ibm.notes.java.ui.internal.views;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.io.InputStream;
import com.ibm.notes.java.ui.views.NotesUIViewEntry;
public class ViewReaderWrapper {

	public ViewReaderWrapper(InputStream p0) {
	}

	public ViewReaderError getError() {
		return null;
	}

	/** The view entries of the list, in order, without repeats. */
	protected Set<NotesUIViewEntry> listToSet(List entries) {
		Set<NotesUIViewEntry> set = new LinkedHashSet<NotesUIViewEntry>();
		for (Object o : entries)
			if (o instanceof NotesUIViewEntry)
				set.add((NotesUIViewEntry) o);
		return set;
	}

	public Set<NotesUIViewEntry> getDocumentSummaries() {
		return null;
	}
}
