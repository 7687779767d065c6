/*
 * The constructor takes an entry collection and keeps it nowhere, so the event holds no state.
 */
package com.ibm.notes.java.ui.events;

import com.ibm.notes.java.ui.views.NotesUIViewEntryCollection;
public class ViewEntryChangeEvent {

	public ViewEntryChangeEvent(NotesUIViewEntryCollection p0) {
	}
}
