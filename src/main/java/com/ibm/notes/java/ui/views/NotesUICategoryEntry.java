/*
 * A view entry that also gives its column values, as a list or as a string by index.
 */
package com.ibm.notes.java.ui.views;

import java.util.List;
public interface NotesUICategoryEntry extends NotesUIViewEntry {

	String getColumnValueString(int p0);

	List getColumnValues();
}
