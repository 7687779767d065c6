/*
 * The constructor takes two NotesUIField values and keeps neither; the event holds no state.
 */
package com.ibm.notes.java.ui.events;

import com.ibm.notes.java.ui.documents.NotesUIField;
public class DocumentFieldChangeEvent {

	public DocumentFieldChangeEvent(NotesUIField p0, NotesUIField p1) {
	}
}
