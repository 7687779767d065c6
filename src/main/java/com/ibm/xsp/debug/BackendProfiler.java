package com.ibm.xsp.debug;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import com.ibm.commons.Platform;

import lotus.domino.NotesException;
import lotus.domino.Session;

/**
 * Times the back-end work of a page request: started and stopped on the request's session, the
 * result is written to the platform's log under the page's name. On when the platform's feature
 * "xsp.profiler.backend" is set.
 */
public class BackendProfiler {

	public static final String FEATURE = "xsp.profiler.backend"; //$NON-NLS-1$

	/**
	 * Keyed by the Session object itself, not by equals. Each value is {start, stop}, where stop
	 * stays 0 until stopProfiler runs. Synchronized so concurrent calls do not corrupt the map.
	 */
	private static final Map<Session,long[]> times = Collections.synchronizedMap(new IdentityHashMap<Session,long[]>());

	public static boolean isEnabled() {
		return Platform.getInstance().isFeatureEnabled(FEATURE);
	}

	public static void startXpgBEProfiler(Session session) throws NotesException {
		// Starting again on the same session replaces the earlier timing.
		times.put(session, new long[] { System.nanoTime(), 0L });
	}

	public static void stopXpgBEProfiler(Session session) throws NotesException {
		long[] t = times.get(session);
		// A stop without a start is ignored.
		if (t != null) {
			t[1] = System.nanoTime();
		}
	}

	/** Logs the time of the session's profile and forgets it. */
	public static void getXpgBEProfilerResults(Session session, Session signerSession, String xpgName) throws NotesException {
		// Removed even when nothing is logged, so an entry never outlives this call.
		long[] t = times.remove(session);
		// Only a stopped profile is logged. Nanoseconds are divided down to whole milliseconds,
		// e.g. 2,500,000 ns becomes 2 ms.
		if (t != null && t[1] != 0L) {
			Platform.getInstance().log("Back-end profile of " + xpgName + ": " + (t[1] - t[0]) / 1000000L + " ms"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
}
