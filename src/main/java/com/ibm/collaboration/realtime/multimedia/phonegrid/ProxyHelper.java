/*
 * Loading this class builds a per-user path, the home directory plus .phoneGrid and a trailing
 * separator, and tries to create it once.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProxyHelper {
	public static final Logger logger = Logger.getLogger(ProxyHelper.class
			.getPackage().getName());

	private static String appHome = null;

	static {
		// setup properties
		Properties props = System.getProperties();
		appHome = (String) props.get("user.home") //$NON-NLS-1$
				+ (String) props.get("file.separator") + ".phoneGrid" //$NON-NLS-1$ //$NON-NLS-2$
				+ (String) props.get("file.separator");//$NON-NLS-1$
		// mkdirs returns false on failure and also when the directory already exists, so this FINE
		// message appears on every run after the first.
		if (!new File(appHome).mkdirs()) {
			logger.log(Level.FINE, new StringBuilder("Error creating directories: ") //$NON-NLS-1$
					.append(appHome).toString());
		}
	}

}
