/*
 * The constructor takes a selection, an entry, an int, a request type, a flag and an adapter, and
 * stores none of them; setHwnd does nothing.
 */
package com.ibm.notes.java.ui.internal.views;

import org.eclipse.jface.viewers.IStructuredSelection;
import com.ibm.notes.java.ui.adapters.NotesUIViewAdapter;
import com.ibm.notes.java.ui.views.NotesUIViewEntry;
public class ViewEntryCollectionData {

	public ViewEntryCollectionData(IStructuredSelection p0, NotesUIViewEntry p1, int p2, ViewIPCRequestType p3, boolean p4, NotesUIViewAdapter p5) {
	}

	public void setHwnd(int p0) {
	}
}
