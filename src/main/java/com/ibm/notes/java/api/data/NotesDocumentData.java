/*
 * Holds no state: the constructor ignores its string, and getViewData returns null.
 */
package com.ibm.notes.java.api.data;

public class NotesDocumentData {

	public NotesViewData getViewData() {
		return null;
	}


	public NotesDocumentData(String p0) throws lotus.domino.NotesException {
	}
}
