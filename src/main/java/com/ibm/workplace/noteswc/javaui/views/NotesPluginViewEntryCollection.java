/*
 * Keeps a NotesViewContext and hands it to each reader wrapper this collection creates. Entries
 * parsed from the XML stream can then borrow the context's name, aliases and URL where their own
 * view data lacks them.
 */
package com.ibm.workplace.noteswc.javaui.views;

import com.ibm.notes.java.ui.internal.views.NotesUIViewEntryCollectionImpl;
import com.ibm.notes.java.ui.internal.views.ViewEntryCollectionData;
import com.ibm.notes.java.ui.internal.views.ViewReaderWrapper;
import com.ibm.workplace.noteswc.NotesViewContext;

import java.io.InputStream;

public class NotesPluginViewEntryCollection 
	extends NotesUIViewEntryCollectionImpl {
	private NotesViewContext context;
	
	public NotesPluginViewEntryCollection(ViewEntryCollectionData collectionData,
			NotesViewContext context) {
		super(collectionData);
		
		this.context = context;
	}

	@Override
	protected ViewReaderWrapper createViewReaderWrapper(InputStream xmlStream) throws ClassNotFoundException {
		return new NotesPluginViewReaderWrapper(xmlStream, context);
	}



}
