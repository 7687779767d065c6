/* Stand-in for the client platform's shutdown API (outside code that cannot be had): called members only. */
package com.ibm.rcp.platform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The platform's shutdown listeners; a shutdown goes ahead only if none vetoes it. */
public class RcpPlatform {
	private static final List<IShutdownListener2> listeners = new CopyOnWriteArrayList<IShutdownListener2>();

	public static void addShutdownListener(IShutdownListener2 l) {
		listeners.add(l);
	}

	public static void removeShutdownListener(IShutdownListener2 l) {
		listeners.remove(l);
	}

	/** Asks every listener; false as soon as one vetoes. */
	public static boolean canShutdown(String personalityId) {
		for (IShutdownListener2 l : listeners)
			if (!l.handlePersonalityShutdown(personalityId))
				return false;
		return true;
	}
}
