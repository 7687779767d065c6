/*
 * Wraps one back-end Session and turns database names into NotesDatabase objects. Every name form
 * is reduced to a server and a path, and all lookups go through getDatabase(String), the handle
 * overload included. The calling thread must be readied with notesInitThread before the
 * constructor runs and released with notesTermThread after recycle.
 */
package com.ibm.designer.domino.napi;

import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.Session;

/**
 * A session of the native API on the mail back end: opens its databases by path, by
 * "server!!path" or by mail-client URL (notes://server/path...).
 */
public class NotesSession {
	/**
	 * Null after recycle, so every later call fails in session().
	 */
	private Session session;

	public NotesSession() throws NotesAPIException {
		try {
			session = NotesFactory.createSession();
		} catch (NotesException e) {
			throw new NotesAPIException(e.text, e);
		}
	}

	/** Readies the calling thread for the back end; paired with notesTermThread. */
	public static void notesInitThread() throws NotesAPIException {
		NotesThread.sinitThread();
	}

	public static void notesTermThread() throws NotesAPIException {
		NotesThread.stermThread();
	}

	private Session session() throws NotesAPIException {
		if (session == null) {
			throw new NotesAPIException("The session is recycled"); //$NON-NLS-1$
		}
		return session;
	}

	/** The database named by path, "server!!path" or a notes:// URL (not opened yet). */
	public NotesDatabase getDatabase(String name) throws NotesAPIException {
		String server = ""; //$NON-NLS-1$
		String path = name;
		if (name.toLowerCase().startsWith("notes://")) { //$NON-NLS-1$
			String rest = name.substring("notes://".length()); //$NON-NLS-1$
			int q = rest.indexOf('?');
			if (q >= 0) {
				rest = rest.substring(0, q);
			}
			int slash = rest.indexOf('/');
			server = slash >= 0 ? rest.substring(0, slash) : rest;
			// Without a slash there is no path, which fails the check below.
			path = slash >= 0 ? rest.substring(slash + 1) : ""; //$NON-NLS-1$
			// a page or element after the database file is not part of its path
			int nsf = path.toLowerCase().indexOf(".nsf"); //$NON-NLS-1$
			// Only the first ".nsf" counts; paths of other file types are kept whole.
			if (nsf >= 0) {
				path = path.substring(0, nsf + 4);
			}
		} else if (name.contains("!!")) { //$NON-NLS-1$
			// Splits at the first "!!": "srv!!mail/a.nsf" gives server "srv" and path
			// "mail/a.nsf". A plain path keeps the server empty.
			server = name.substring(0, name.indexOf("!!")); //$NON-NLS-1$
			path = name.substring(name.indexOf("!!") + 2); //$NON-NLS-1$
		}
		if (path.length() == 0) {
			throw new NotesAPIException("No database in " + name); //$NON-NLS-1$
		}
		try {
			// Backslashes become forward slashes, both for the lookup and for the path the wrapper
			// records.
			path = path.replace('\\', '/');
			return new NotesDatabase(session().getDatabase(server, path), path);
		} catch (NotesException e) {
			throw new NotesAPIException(e.text, e);
		}
	}

	/** The database of a native handle (see NotesDatabase.getHandle). */
	public NotesDatabase getDatabase(int handle) throws NotesAPIException {
		Object db = com.ibm.domino.napi.c.C.getObject(handle);
		if (!(db instanceof lotus.domino.Database)) {
			throw new NotesAPIException("No database for handle " + handle); //$NON-NLS-1$
		}
		try {
			lotus.domino.Database database = (lotus.domino.Database) db;
			String server = database.getServer();
			String path = database.getFilePath();
			// Rebuilds a name so that the string overload applies the same parsing and slash
			// rules.
			return getDatabase(server == null || server.length() == 0 ? path : server + "!!" + path); //$NON-NLS-1$
		} catch (NotesException e) {
			throw new NotesAPIException(e.text, e);
		}
	}

	/** A user setting of the back end (notes.ini). */
	public String getEnvironmentString(String key) throws NotesAPIException {
		try {
			return session().getEnvironmentString(key, false);
		} catch (NotesException e) {
			throw new NotesAPIException(e.text, e);
		}
	}

	public NotesDatabase getDatabaseByPath(String path) throws NotesAPIException {
		return getDatabase(path);
	}

	public boolean databaseExists(String path) throws NotesAPIException {
		NotesDatabase db = getDatabase(path);
		try {
			// Existence is tested by opening: any open failure reads as false, while a bad name
			// still throws from getDatabase.
			db.open();
			return true;
		} catch (NotesAPIException e) {
			return false;
		} finally {
			db.recycle();
		}
	}

	public void recycle() throws NotesAPIException {
		if (session != null) {
			try {
				session.recycle();
			} catch (NotesException e) {
				throw new NotesAPIException(e.text, e);
			} finally {
				// Cleared even if recycle throws, so the session is never reused.
				session = null;
			}
		}
	}
}
