package com.ibm.designer.domino.napi;

import lotus.domino.Document;
import lotus.domino.NotesException;

/** A note opened through the native API. */
public class NotesNote {
	private final int noteId;
	private final Document doc;

	NotesNote(int noteId, Document doc) {
		this.noteId = noteId;
		this.doc = doc;
	}

	public int getNoteID() {
		return noteId;
	}

	/** The native handle of the note. */
	public int getHandle() {
		// The long handle is narrowed to int, so only its low 32 bits are kept.
		return (int) com.ibm.domino.napi.c.C.getHandle(doc);
	}

	/** The item's text ("" when the note has no such item). */
	public String getItemValueAsString(String name) throws NotesAPIException {
		try {
			// Back-end failures come back as NotesAPIException carrying the back end's text.
			return doc.getItemValueString(name);
		} catch (NotesException e) {
			throw new NotesAPIException(e.text, e);
		}
	}

	public void recycle() throws NotesAPIException {
		try {
			// This frees the back-end document, so getItemValueAsString no longer works on this
			// note after it.
			doc.recycle();
		} catch (NotesException e) {
			throw new NotesAPIException(e.text, e);
		}
	}
}
