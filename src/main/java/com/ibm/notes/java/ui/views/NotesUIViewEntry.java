/*
 * A view entry that gives a NotesViewData through getViewData.
 */
package com.ibm.notes.java.ui.views;

import com.ibm.notes.java.api.data.NotesViewData;
public interface NotesUIViewEntry {

	NotesViewData getViewData();
}
