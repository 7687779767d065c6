/*
 * Holds the per-database state of the page runtime that lives across requests. The application,
 * class loader and runtime file system are each created lazily, once, under the module's lock.
 * Signer and signature lists are filled before a session exists and are read back as copies when
 * one does. Execution-control handles are cached per design note, with sets recording which
 * handles hang under each top-level handle. XPagesDatabase wraps a session's Database and links it
 * to its module.
 */
package com.ibm.domino.xsp.module.nsf;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import com.ibm.domino.xsp.module.nsf.runtime.NotesApplication;

import lotus.domino.ACL;
import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NoteCollection;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;

/**
 * A page application kept in a database of the mail back end (and, for a single-copy design, the
 * module of the template database whose design runs). It holds what outlives a request: the
 * application, its class loader and files, the signers and signatures already checked and the
 * execution-control contexts made for its design notes.
 */
public class NSFComponentModule {

	/**
	 * Used both as the module name and to name the runtime file system and the temporary
	 * directory.
	 */
	private final String databasePath;
	/**
	 * Null when the database runs its own design; getTemplateDatabasePath then returns null.
	 */
	private final NSFComponentModule templateModule;
	private NotesApplication notesApplication;
	private ModuleClassLoader moduleClassLoader;
	private RuntimeFileSystem runtimeFileSystem;
	/**
	 * Kept free of duplicates, in the order the signers were added.
	 */
	private final List<String> unCheckedSigners = new ArrayList<String>();
	private final Set<Integer> verifiedNoteSignatures = new HashSet<Integer>();
	private final ArrayList<Object> unVerifiedSignatures = new ArrayList<Object>();
	/**
	 * Maps a design note ID to its handle; a missing ID reads as 0 in getEclHandle.
	 */
	private final Map<Integer,Long> eclHandles = new HashMap<Integer,Long>();
	/**
	 * Maps a top-level handle to the handles recorded under it.
	 */
	private final Map<Long,Set<Long>> topLevelEclHandles = new HashMap<Long,Set<Long>>();

	public NSFComponentModule(String databasePath, NSFComponentModule templateModule) {
		this.databasePath = databasePath;
		this.templateModule = templateModule;
	}

	public String getModuleName() {
		return databasePath;
	}

	public String getDatabasePath() {
		return databasePath;
	}

	/** The module of the template whose design runs, or null when the database runs its own. */
	public NSFComponentModule getTemplateModule() {
		return templateModule;
	}

	public String getTemplateDatabasePath() {
		return templateModule != null ? templateModule.getDatabasePath() : null;
	}

	/**
	 * Synchronized so that concurrent requests share one instance instead of racing to create two.
	 */
	public synchronized NotesApplication getNotesApplication() {
		if (notesApplication == null) {
			notesApplication = new NotesApplication(this);
		}
		return notesApplication;
	}

	public synchronized ClassLoader getModuleClassLoader() {
		if (moduleClassLoader == null) {
			// Its parent is the loader that loaded this class.
			moduleClassLoader = new ModuleClassLoader(this, NSFComponentModule.class.getClassLoader());
		}
		return moduleClassLoader;
	}

	public synchronized RuntimeFileSystem getRuntimeFileSystem() {
		if (runtimeFileSystem == null) {
			// Named after the database path, so each database gets its own file system.
			runtimeFileSystem = new RuntimeFileSystem(databasePath);
		}
		return runtimeFileSystem;
	}

	public File getTemporaryDirectory() {
		// Path separators and each '!' become '_': "srv!!a/b.nsf" gives xsp/srv__a_b.nsf under the
		// system temp directory, which is made on each call if missing.
		File dir = new File(System.getProperty("java.io.tmpdir"), "xsp/" + databasePath.replace('/', '_').replace('!', '_')); //$NON-NLS-1$ //$NON-NLS-2$
		dir.mkdirs();
		return dir;
	}

	// Signers seen before a request had a session: they are applied to the first session.
	public synchronized List<String> getUnCheckedSigners() {
		// Returns a copy, so callers can iterate after the lock is released while other threads
		// add signers.
		return new ArrayList<String>(unCheckedSigners);
	}

	public synchronized void addUncheckedSigner(String signer) {
		if (!unCheckedSigners.contains(signer)) {
			unCheckedSigners.add(signer);
		}
	}

	/**
	 * Despite its name, this reports only whether the note ID was recorded as verified.
	 */
	public synchronized boolean getVerifiedNoteSignature(int noteID) {
		return verifiedNoteSignatures.contains(noteID);
	}

	public synchronized void addVerifiedNoteSignature(int noteID) {
		verifiedNoteSignatures.add(noteID);
	}

	/** Signatures met before a request had a session: checked by the first request that has one. */
	@SuppressWarnings("rawtypes")
	public synchronized ArrayList getUnVerifiedSignatures() {
		return new ArrayList<Object>(unVerifiedSignatures);
	}

	public synchronized void addUnVerifiedSignature(Object signatureInfo) {
		// Unlike the signers, repeated entries are kept.
		unVerifiedSignatures.add(signatureInfo);
	}

	// Execution-control contexts by design note, and those appended to each top-level context.
	public Object getEclHandleCache() {
		// Returns the live map, not a copy; the ECL methods below are not synchronized.
		return eclHandles;
	}

	public long getEclHandle(int noteID) {
		Long h = eclHandles.get(noteID);
		return h != null ? h : 0L;
	}

	public void putEclHandle(int noteID, long eclHandle) {
		eclHandles.put(noteID, eclHandle);
	}

	public void putTopLevelEclHandle(long eclHandle) {
		// Replaces any set already recorded for this handle with an empty one.
		topLevelEclHandles.put(eclHandle, new HashSet<Long>());
	}

	public void addHandleToTopLevel(long topLevel, long eclHandle) {
		Set<Long> s = topLevelEclHandles.get(topLevel);
		// A top-level handle that was never registered gets its set here.
		if (s == null) {
			s = new HashSet<Long>();
			topLevelEclHandles.put(topLevel, s);
		}
		s.add(eclHandle);
	}

	public boolean topLevelContainsHandle(long topLevel, long eclHandle) {
		Set<Long> s = topLevelEclHandles.get(topLevel);
		// False for an unknown top-level handle.
		return s != null && s.contains(eclHandle);
	}

	/**
	 * The context database of a page request's session: the session's own database, tied to the
	 * module it runs.
	 */
	public static class XPagesDatabase implements Database {
		private final Database db;
		/**
		 * Null until initModule is called.
		 */
		private NSFComponentModule module;

		/**
		 * Package-private, so instances are made in this package and then linked to a module with
		 * initModule.
		 */
		XPagesDatabase(Database db) {
			this.db = db;
		}

		public void initModule(NSFComponentModule module) {
			this.module = module;
		}

		public NSFComponentModule getModule() {
			return module;
		}

		/**
		 * Each Database method shown here delegates to the wrapped object unchanged.
		 */
		public boolean isOpen() throws NotesException { return db.isOpen(); }
		public boolean open() throws NotesException { return db.open(); }
		public Session getParent() throws NotesException { return db.getParent(); }
		public String getServer() throws NotesException { return db.getServer(); }
		public String getFilePath() throws NotesException { return db.getFilePath(); }
		public String getTitle() throws NotesException { return db.getTitle(); }
		public String getReplicaID() throws NotesException { return db.getReplicaID(); }
		public String getNotesURL() throws NotesException { return db.getNotesURL(); }
		public View getView(String name) throws NotesException { return db.getView(name); }
		public Vector getViews() throws NotesException { return db.getViews(); }
		public Vector getForms() throws NotesException { return db.getForms(); }
		public Document getDocumentByID(String noteId) throws NotesException { return db.getDocumentByID(noteId); }
		public Document createDocument() throws NotesException { return db.createDocument(); }
		public Document getDocumentByUNID(String unid) throws NotesException { return db.getDocumentByUNID(unid); }
		public Document getDocumentByURL(String url, boolean reload) throws NotesException { return db.getDocumentByURL(url, reload); }
		public DocumentCollection getAllDocuments() throws NotesException { return db.getAllDocuments(); }
		public NoteCollection createNoteCollection(boolean selectAll) throws NotesException { return db.createNoteCollection(selectAll); }
		public ACL getACL() throws NotesException { return db.getACL(); }
		public int queryAccess(String name) throws NotesException { return db.queryAccess(name); }
		public int queryAccessPrivileges(String name) throws NotesException { return db.queryAccessPrivileges(name); }
		public Vector queryAccessRoles(String name) throws NotesException { return db.queryAccessRoles(name); }
		/**
		 * Releases the wrapped database; the link to the module stays.
		 */
		public void recycle() throws NotesException { db.recycle(); }
	}
}
