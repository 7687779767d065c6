/*
 * Gives a UI document's back-end document and URL, and refreshes its hide formulas.
 */
package com.ibm.notes.java.ui.documents;

public interface NotesUIDocument {

	NotesBEDocument getBEDocument();

	void refreshHideFormulas();

	String getUrl();
}
