package com.ibm.domino.napi.c;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import lotus.domino.Base;
import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.Form;
import lotus.domino.NotesException;
import lotus.domino.Session;

/**
 * Bridge between the back end's Java objects (lotus.domino) and its native handles. The Java side
 * of the bridge works on the file-backed store: a database handle is the one that C gives out for
 * a store database.
 */
public class BackendBridge {

	/**
	 * Compared by identity, not equals, and synchronized for use from several threads.
	 */
	private static final Set<Base> noRecycle = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Base,Boolean>()));

	public static final native boolean computeWithForm(Document doc, boolean raiseError, boolean warnOnEditConflict) throws NotesException;
	public static final native boolean computeWithFormExt(Document doc, Form form, boolean raiseError, boolean warnOnEditConflict) throws NotesException;

	/**
	 * Marks an object of the session as one that only its owner may recycle (or clears the mark).
	 */
	public static void setNoRecycle(Session session, Base object, boolean value) {
		if (value) {
			noRecycle.add(object);
		} else {
			noRecycle.remove(object);
		}
	}

	public static boolean isNoRecycle(Base object) {
		return noRecycle.contains(object);
	}

	/**
	 * Makes the database of the handle the session's context database, wrapped in an object of the
	 * given class (built with the session's own database object); null when the handle names no
	 * database.
	 */
	public static Object setContextDatabaseContext2(Session session, long hDb, Class<?> clazz) throws NotesException {
		Object o = C.getObject(hDb);
		if (!(o instanceof Database)) {
			return null;
		}
		Database db = (Database) o;
		// Looked up again by server and path, so that the wrapper holds the session's own database
		// object.
		Database own = session.getDatabase(db.getServer(), db.getFilePath());
		if (!own.isOpen()) {
			return null;
		}
		try {
			Constructor<?> c = clazz.getDeclaredConstructor(Database.class);
			// The constructor may be non-public.
			c.setAccessible(true);
			return c.newInstance(own);
		} catch (Exception e) {
			throw new NotesException(4005, "Cannot wrap the database " + db.getFilePath(), e); //$NON-NLS-1$
		}
	}
}
