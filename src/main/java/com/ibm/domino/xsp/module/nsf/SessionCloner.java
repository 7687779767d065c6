package com.ibm.domino.xsp.module.nsf;

import lotus.domino.NotesException;
import lotus.domino.Session;

/**
 * Makes, for another thread of the same request, a session with the same identity as the one of
 * the NotesContext that gave the cloner; the session is made on first use and recycled with the
 * cloner.
 */
public abstract class SessionCloner {
	private Session session;

	protected abstract Session createSession() throws NotesException;

	public Session getSession() throws NotesException {
		if (session == null) {
			// Made once per cloner. If createSession throws, session stays null and the next call
			// tries again.
			session = createSession();
		}
		return session;
	}

	public void recycle() throws NotesException {
		if (session != null) {
			try {
				session.recycle();
			} finally {
				// Cleared even when recycle throws, so a later getSession makes a fresh session.
				session = null;
			}
		}
	}
}
