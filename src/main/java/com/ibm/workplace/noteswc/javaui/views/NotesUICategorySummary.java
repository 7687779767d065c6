/*
 * Wraps a category entry so that it carries view data built from a view URL. Column values are
 * passed through to the wrapped entry, and adapter requests are answered from this wrapper or from
 * that view data.
 */
package com.ibm.workplace.noteswc.javaui.views;

import com.ibm.notes.java.api.data.NotesDatabaseData;
import com.ibm.notes.java.api.data.NotesViewData;
import com.ibm.notes.java.ui.views.NotesUICategoryEntry;
import com.ibm.notes.java.ui.views.NotesUIViewEntry;

import java.util.List;

import lotus.domino.NotesException;

/**
 * Wrap a display entry with a valid view data object
 * for launch on double click in the radar
 */
public class NotesUICategorySummary implements NotesUICategoryEntry {

	private NotesUICategoryEntry entry;
	
	private NotesViewData viewData;
	
	public NotesUICategorySummary(NotesUICategoryEntry entry, String viewUrl) throws NotesException {
		this.entry = entry;
		// Building the view data from the URL can throw NotesException, which the constructor
		// passes on to its caller.
		viewData = new NotesViewData(viewUrl);
	}

	public String getColumnValueString(int columnIndex) {
		return entry.getColumnValueString(columnIndex);
	}

	public List getColumnValues() {
		return entry.getColumnValues();
	}

	public NotesViewData getViewData() {
		return viewData;
	}
	
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class clazz) {
		// A request for NotesUIViewEntry gets this wrapper, NotesViewData and NotesDatabaseData
		// come from the view data, and any other class gets null.
		if (clazz.equals(NotesUIViewEntry.class)) {
			return this;
		} else if (clazz.equals(NotesViewData.class)) {
			return getViewData();
		} else if (clazz.equals(NotesDatabaseData.class)) {
			NotesViewData data = getViewData();
			if (data != null) {
				return data.getDatabaseData();
			}
		}
		
		return null;
	}

}
