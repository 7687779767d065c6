/*
 * Stand-in for the client platform's managed settings (preferences an administrator pushes and may
 * lock). No settings server is rebuilt: an update finds nothing new.
 */
package com.ibm.rcp.managedsettings;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ManagedSettings {

	private static final Logger logger = Logger.getLogger(ManagedSettings.class.getName());

	private ManagedSettings() {
	}

	public static void runUpdate(boolean skipMessage, boolean synchronously) {
		logger.log(Level.FINE, "no managed settings server; nothing to update"); //$NON-NLS-1$
	}
}
