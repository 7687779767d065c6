package com.ibm.designer.domino.napi;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NoteCollection;
import lotus.domino.NotesException;

/** A database of the mail back end, through the native API: notes by id and the design collection. */
public class NotesDatabase {
	/** The note id that names the collection of the design notes (special id | design class). */
	public static final int DESIGN_COLLECTION = 0xFFFF0020;
	/** The special notes by index: 0 is the database's icon note, which holds its launch settings. */
	private static final String[] SPECIAL_NOTE_CLASSES = { "icon" }; //$NON-NLS-1$

	/**
	 * The path as the session resolved it, with forward slashes. It is used only in messages.
	 */
	private final Database db;
	private final String path;

	NotesDatabase(Database db, String path) {
		this.db = db;
		this.path = path;
	}

	public void open() throws NotesAPIException {
		try {
			db.open();
		} catch (NotesException e) {
			// Back-end failures come back as NotesAPIException carrying the back end's text.
			throw new NotesAPIException(e.text, e);
		}
	}

	/** Opens the database; the native open options and modes are not needed by the store. */
	public void open(long options, long mode) throws NotesAPIException {
		open();
	}

	/** True for a database on a server rather than on this machine. */
	public boolean isRemote() {
		try {
			// An empty or null server name means a local database. A back-end error also counts as
			// local.
			return db.getServer() != null && db.getServer().length() > 0;
		} catch (NotesException e) {
			return false;
		}
	}

	/** The native handle of the database. */
	public long getHandle() {
		return com.ibm.domino.napi.c.C.getHandle(db);
	}

	/** The id of the special note of that index. */
	public int getSpecialNoteID(int index) throws NotesAPIException {
		if (index < 0 || index >= SPECIAL_NOTE_CLASSES.length) {
			throw new NotesAPIException("No special note " + index); //$NON-NLS-1$
		}
		// Each design note is opened and its $NoteClass read until one matches, so the cost grows
		// with the number of design notes.
		for (String id : design()) {
			if (SPECIAL_NOTE_CLASSES[index].equals(new NotesNote(0, document(id)).getItemValueAsString("$NoteClass"))) { //$NON-NLS-1$
				// Ids of the note collection are hex strings: for example, "20A" gives 522.
				return Integer.parseInt(id, 16);
			}
		}
		throw new NotesAPIException("The database " + path + " has no special note " + index); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public NotesNote openNote(int noteId, int flags) throws NotesAPIException {
		// The id is turned into lower-case hex, so 522 becomes "20a". document() also tries the
		// upper-case form.
		return new NotesNote(noteId, document(Integer.toHexString(noteId)));
	}

	/** The collection of a view note; only the design collection (DESIGN_COLLECTION) is kept here. */
	public NotesCollection openCollection(int viewNoteId, int flags) throws NotesAPIException {
		// Any id but the design collection's throws, so callers can only walk design notes.
		if (viewNoteId != DESIGN_COLLECTION) {
			throw new NotesAPIException("No collection for note " + Integer.toHexString(viewNoteId)); //$NON-NLS-1$
		}
		java.util.List<NotesCollectionEntry> entries = new java.util.ArrayList<NotesCollectionEntry>();
		for (String id : design()) {
			entries.add(new NotesCollectionEntry(Integer.parseInt(id, 16), document(id)));
		}
		return new NotesCollection(entries);
	}

	/**
	 * Looks a note up by its hex id as given, then upper-cased. It throws when neither form is
	 * found and never returns null.
	 */
	private Document document(String hexId) throws NotesAPIException {
		try {
			for (String id : new String[] { hexId, hexId.toUpperCase() }) {
				Document d = db.getDocumentByID(id);
				if (d != null) {
					return d;
				}
			}
		} catch (NotesException e) {
			throw new NotesAPIException(e.text, e);
		}
		throw new NotesAPIException("No note " + hexId + " in " + path); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The hex ids of all design notes, in the note collection's order. The list is empty when
	 * there are none.
	 */
	private java.util.List<String> design() throws NotesAPIException {
		java.util.List<String> ids = new java.util.ArrayList<String>();
		try {
			NoteCollection c = db.createNoteCollection(false);
			c.selectAllDesignElements(true);
			c.buildCollection();
			// The walk ends at the first empty id.
			for (String id = c.getFirstNoteID(); id.length() > 0; id = c.getNextNoteID(id)) {
				ids.add(id);
			}
		} catch (NotesException e) {
			throw new NotesAPIException(e.text, e);
		}
		return ids;
	}

	public void recycle() throws NotesAPIException {
		try {
			db.recycle();
		} catch (NotesException e) {
			throw new NotesAPIException(e.text, e);
		}
	}
}
