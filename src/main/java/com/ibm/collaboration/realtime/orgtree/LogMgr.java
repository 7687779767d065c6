package com.ibm.collaboration.realtime.orgtree;

import java.io.File;
import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * Sets up the logging of the command-line org tree programs: the package logger writes to the console
 * and to rotating files orgtree*.log in the workspace (property "workspace", default the working
 * directory), sized by the logFileSize / logFileCount properties, through {@link SimpleLogFormatter}.
 */
public class LogMgr {
	private static LogMgr instance;
	private boolean setUp;

	public static synchronized LogMgr getInstance() {
		if (null == instance) {
			instance = new LogMgr();
		}
		return instance;
	}

	public synchronized void setupLogging() {
		// Runs once; later calls return at once so handlers are not added twice, even when the
		// file could not be opened.
		if (setUp) {
			return;
		}
		setUp = true;
		Logger logger = Logger.getLogger(LogMgr.class.getPackage().getName());
		// Keeps records from also reaching the root logger's handlers, which would print them
		// twice.
		logger.setUseParentHandlers(false);
		Handler console = new ConsoleHandler();
		console.setFormatter(new SimpleLogFormatter(false, null));
		logger.addHandler(console);
		String workspace = OrgTreeProps.getProperty(OrgTreeProps.PROP_WKSPC, System.getProperty("user.dir"));
		try {
			// %g is the rotation number: by default up to 5 files of about 5,000,000 bytes each,
			// appended to across restarts.
			FileHandler file = new FileHandler(workspace + File.separator + "orgtree%g.log",
					OrgTreeProps.getPropertyAsInt(OrgTreeProps.PROP_LOGFILE_SIZE, 5000000),
					OrgTreeProps.getPropertyAsInt(OrgTreeProps.PROP_LOGFILE_COUNT, 5), true);
			file.setFormatter(new SimpleLogFormatter());
			logger.addHandler(file);
		} catch (IOException e) {
			// Without a log file, logging goes on to the console only.
			logger.warning("Cannot open the log file in " + workspace + ": " + e.getMessage());
		}
	}
}
