/*
 * The constructor takes three strings and an object and keeps none of them.
 */
package com.ibm.notes.java.api.data;

public class NotesDatabaseData {

	public NotesDatabaseData(String p0, String p1, String p2, Object p3) throws lotus.domino.NotesException {
	}
}
