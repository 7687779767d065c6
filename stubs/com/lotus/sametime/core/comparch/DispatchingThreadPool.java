/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.comparch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The thread that delivers a session's events, one after the other. */
public class DispatchingThreadPool {

	private final ExecutorService executor;

	/** A pool that a program makes itself (a server application's main): its thread keeps the program running. */
	public DispatchingThreadPool() {
		this(false);
	}

	DispatchingThreadPool(boolean daemon) {
		executor = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "ST dispatcher"); //$NON-NLS-1$
			t.setDaemon(daemon);
			return t;
		});
	}

	void execute(Runnable task) {
		if (!executor.isShutdown()) {
			executor.execute(task);
		}
	}

	void shutdown() {
		executor.shutdown();
	}
}
