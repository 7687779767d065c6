/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/** The toolkit's debug trace, written to the java.util.logging logger "com.lotus.sametime". */
public class Debug {

	private static final Logger logger = Logger.getLogger("com.lotus.sametime"); //$NON-NLS-1$

	private Debug() {
	}

	public static void println(String message) {
		logger.log(Level.FINE, message);
	}

	/**
	 * @param level 1 (most important) to 4 (finest)
	 */
	public static void println(int level, String message) {
		logger.log(level <= 1 ? Level.INFO : level == 2 ? Level.FINE : level == 3 ? Level.FINER : Level.FINEST, message);
	}
}
