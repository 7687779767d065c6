/*
 * The constructor ignores its data; createViewReaderWrapper, which subclasses may override, parses
 * an XML stream into a ViewReaderWrapper.
 */
package com.ibm.notes.java.ui.internal.views;

public class NotesUIViewEntryCollectionImpl implements com.ibm.notes.java.ui.views.NotesUIViewEntryCollection {

	public NotesUIViewEntryCollectionImpl(ViewEntryCollectionData p0) {
	}

	protected ViewReaderWrapper createViewReaderWrapper(java.io.InputStream xmlStream) throws ClassNotFoundException {
		return new ViewReaderWrapper(xmlStream);
	}
}
