/*
 * Reads a document item by name as presence, integer or string, and writes any value to it.
 */
package com.ibm.notes.java.ui.documents;

public interface NotesBEDocument {

	boolean hasItem(String p0);

	int getItemInteger(String p0);

	String getItemString(String p0);

	void setItemValue(String p0, Object p1);
}
