package com.ibm.domino.napi.c.xsp;

import com.ibm.domino.napi.NException;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.local.LocalSession;

/**
 * Native calls of the back end made for the page runtime: sessions for a user or a signer and the
 * restrictions a signer puts on them. The Java side opens a user's session on the file-backed store
 * (lotus.domino); the signer and restriction calls need the native library.
 */
public class XSPNative {

	/**
	 * A session acting as userName; the name list, access enforcement and preview flags are for the
	 * native server, the store has no access enforcement of its own.
	 */
	public static Session createXPageSession(String userName, long hList, boolean enforceAccess, boolean previewServer) throws NotesException {
		// hList and the three flags are not used on this path. The session carries only the user's
		// name, so access is not checked here.
		return new LocalSession(userName);
	}

	/**
	 * This is a native method, so it throws UnsatisfiedLinkError when the native library is not
	 * loaded, unlike createXPageSession.
	 */
	public static final native Session createXPageSessionExt(String userName, long hList, boolean enforceAccess, boolean previewServer, boolean fullAdminAccess) throws NotesException;
	/**
	 * Lowers the session's rights to those of signer (for a script library when libraryName is not
	 * null); true when the signer is restricted.
	 */
	public static final native boolean downgradeXPageRestrictions(Session session, String signer, String libraryName, long flags) throws NotesException;
	public static final native void setXPageRestrictions(Session session, String signer, boolean restricted) throws NotesException;
	public static final native boolean isRestrictedSigner(Session session, String signer) throws NotesException;
	public static final native boolean isDocEditable(Document doc) throws NotesException;
	public static final native long getDBHandle(Database db) throws NotesException;
	public static final native void setContextDatabase(Session session, long hDb) throws NotesException;
	/**
	 * Throws NException rather than NotesException, unlike the other calls of this class, so
	 * callers need a separate catch.
	 */
	public static final native void setEclHandle(Session session, long eclHandle) throws NException;
}
