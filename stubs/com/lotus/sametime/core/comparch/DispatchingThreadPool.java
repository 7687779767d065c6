/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.comparch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The thread that delivers a session's events, one after the other. */
public class DispatchingThreadPool {

	private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "ST dispatcher"); //$NON-NLS-1$
		t.setDaemon(true);
		return t;
	});

	void execute(Runnable task) {
		if (!executor.isShutdown()) {
			executor.execute(task);
		}
	}

	void shutdown() {
		executor.shutdown();
	}
}
