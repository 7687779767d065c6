package com.ibm.designer.domino.ide.resources.extensions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

/**
 * The designer's access to the mail back end: back-end calls run one after the other on the single
 * Notes thread, which keeps one session open.
 */
public class NotesPlatform {

	private static NotesPlatform instance;

	/**
	 * One daemon thread named "Notes" runs every back-end task in turn; as a daemon it does not
	 * keep the JVM alive.
	 */
	private final ExecutorService notesThread = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "Notes"); //$NON-NLS-1$
		t.setDaemon(true);
		return t;
	});
	private Session session;

	public static synchronized NotesPlatform getInstance() {
		if (instance == null) {
			instance = new NotesPlatform();
		}
		return instance;
	}

	/** Runs the task on the Notes thread and waits for it; what it throws is thrown here. */
	public void syncExec(Runnable task) throws Throwable {
		// A task already on the Notes thread runs inline, because waiting on the single thread
		// from itself would never return.
		if (Thread.currentThread().getName().equals("Notes")) { //$NON-NLS-1$
			task.run();
			return;
		}
		Future<?> f = notesThread.submit(task);
		try {
			f.get();
		} catch (ExecutionException e) {
			// Unwraps the ExecutionException so the caller sees the task's own exception.
			throw e.getCause();
		}
	}

	/** The session of the Notes thread, opened on first use. */
	public synchronized Session getSession() throws NotesException {
		// The session is opened lazily and then reused; back-end calls are meant to run through
		// syncExec.
		if (session == null) {
			session = NotesFactory.createSession();
		}
		return session;
	}
}
