/* Stand-in for the client platform's com.ibm.rcp.threading.monitor.ThreadingViolationMonitor (outside code that cannot be had): called members only. */
package com.ibm.rcp.threading.monitor;

import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;

/** Reports calls that should come from the UI thread and come from another. */
public class ThreadingViolationMonitor {

	private static final ThreadingViolationMonitor INSTANCE = new ThreadingViolationMonitor();

	public static ThreadingViolationMonitor getInstance() {
		return INSTANCE;
	}

	/** Logs a call made off the UI thread (as a warning when enforced). */
	public void checkUIThreadAccess(boolean enforce) {
		if (Display.getCurrent() == null) {
			Logger.getLogger(ThreadingViolationMonitor.class.getName()).log(enforce ? java.util.logging.Level.WARNING : java.util.logging.Level.FINE,
					"UI-thread call made on " + Thread.currentThread().getName(), new IllegalStateException());
		}
	}
}
