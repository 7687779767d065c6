package com.ibm.designer.domino.napi;

import lotus.domino.Document;

/** An entry of a collection: its note id and the note's summary items. */
public class NotesCollectionEntry extends NotesNote {
	/**
	 * The id is the design note's parsed hex id, and doc holds its items.
	 */
	NotesCollectionEntry(int noteId, Document doc) {
		super(noteId, doc);
	}
}
