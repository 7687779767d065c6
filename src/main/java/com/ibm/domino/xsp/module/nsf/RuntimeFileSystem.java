package com.ibm.domino.xsp.module.nsf;

import java.util.HashMap;
import java.util.Map;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NoteCollection;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

/**
 * The files of a page application as its database's design holds them: one file per design note,
 * named by its "$TITLE" item, signed by the name in "$UpdatedBy", with its content in
 * "$FileData". Read once; the date of that reading is the file system's modification date.
 */
public class RuntimeFileSystem {

	private final String databasePath;
	private Map<String,NSFResource> resources;
	private long lastModificationDate;

	public RuntimeFileSystem(String databasePath) {
		this.databasePath = databasePath;
	}

	/** The resource of that path (with or without a leading '/'), or null. */
	public synchronized NSFResource getResource(String path) {
		if (resources == null) {
			// The design is read in full on first access, and later changes to it are not seen.
			load();
		}
		// Strips every leading '/', so "//WEB-INF/x" and "WEB-INF/x" find the same entry. A null
		// path throws NullPointerException.
		while (path.startsWith("/")) { //$NON-NLS-1$
			path = path.substring(1);
		}
		return resources.get(path);
	}

	public synchronized long getLastModificationDate() {
		if (resources == null) {
			load();
		}
		return lastModificationDate;
	}

	private void load() {
		Map<String,NSFResource> map = new HashMap<String,NSFResource>();
		try {
			Session session = NotesFactory.createSession();
			try {
				Database db = session.getDatabase("", databasePath); //$NON-NLS-1$
				// A database that does not open leaves the map empty, so every path then resolves
				// to null.
				if (db.isOpen()) {
					NoteCollection c = db.createNoteCollection(false);
					// Only design elements are selected, so data documents never become files.
					c.selectAllDesignElements(true);
					c.buildCollection();
					// Note IDs are hex strings, and an empty string ends the collection. For
					// example, "2F6" is stored as note ID 758.
					for (String id = c.getFirstNoteID(); id.length() > 0; id = c.getNextNoteID(id)) {
						Document d = db.getDocumentByID(id);
						String title = d.getItemValueString("$TITLE"); //$NON-NLS-1$
						// Notes without a $TITLE are skipped. When two notes share a title, the
						// later one replaces the earlier.
						if (title.length() > 0) {
							map.put(title, new NSFFile(title, Integer.parseInt(id, 16), d.getItemValueString("$UpdatedBy"), d.getItemValueString("$FileData"))); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
			} finally {
				// The session is recycled whether or not reading succeeds.
				session.recycle();
			}
		} catch (NotesException e) {
			// Thrown unchecked and leaves resources null, so the next call tries to read the
			// design again.
			throw new IllegalStateException("Cannot read the design of " + databasePath, e); //$NON-NLS-1$
		}
		// Set only after a full read, so a failed read never publishes a partly filled map.
		resources = map;
		// This is the time of reading, not of the design's last change.
		lastModificationDate = System.currentTimeMillis();
	}

	/** A resource of the application. */
	public static class NSFResource {
		private final String path;

		NSFResource(String path) {
			this.path = path;
		}

		public String getPath() {
			return path;
		}
	}

	/** A file of the application: the design note it is kept in and who signed it. */
	public static class NSFFile extends NSFResource {
		private final int noteID;
		private final String updatedBy;
		private final String content;
		private boolean publicAccess;
		/**
		 * Tells a stored false apart from a value that was never read.
		 */
		private boolean publicAccessSet;

		NSFFile(String path, int noteID, String updatedBy, String content) {
			super(path);
			this.noteID = noteID;
			this.updatedBy = updatedBy;
			this.content = content;
		}

		public int getNoteID() {
			return noteID;
		}

		/** The signer of the file. */
		public String getUpdatedBy() {
			return updatedBy;
		}

		public String getContent() {
			return content;
		}

		/** True once the public access flag was read from the design note. */
		public boolean getPublicAccessSet() {
			return publicAccessSet;
		}

		public boolean getPublicAccess() {
			return publicAccess;
		}

		public void setPublicAccess(boolean publicAccess) {
			this.publicAccess = publicAccess;
			this.publicAccessSet = true;
		}
	}
}
