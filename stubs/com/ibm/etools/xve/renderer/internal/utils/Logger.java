/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.internal.utils;

import java.util.logging.Level;

/** The renderer's log. */
public class Logger {

	public static void log(Throwable t) {
		java.util.logging.Logger.getLogger("com.ibm.etools.xve.renderer").log(Level.WARNING, t.getMessage(), t); //$NON-NLS-1$
	}
}
