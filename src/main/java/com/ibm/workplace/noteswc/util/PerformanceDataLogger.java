/*
 * Appends text lines to ipcPerformance.log in the workspace logs folder through one instance made
 * on first request. Making it reads the debug option that isEnabled reports and moves any old log
 * to a .bak file, so each run starts a fresh log; log itself does not check isEnabled.
 */
package com.ibm.workplace.noteswc.util;

import com.ibm.workplace.noteswc.NotesWcLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;

import org.eclipse.core.runtime.Platform;

public class PerformanceDataLogger {

	/**
	 * Stays false until getInstance first runs the constructor.
	 */
	private static boolean s_isEnabled;

	private static PerformanceDataLogger s_perfLogger = null;

	private static final String PERFORMANCE_DATA_LOG = Platform.getLocation().toOSString() + File.separator + "logs"
			+ File.separator + "ipcPerformance.log";

	private static final String SEPARATOR_STRING = "=#=#=#=#=#=#=#=#=#=#=#=#=#=#=#=#=#=#=#=#=#=#=#=#";	
	
	private PerformanceDataLogger() {
		// An unset option yields null, which Boolean.valueOf turns into false.
		s_isEnabled = Boolean.valueOf(Platform.getDebugOption("com.ibm.workplace.noteswc/debug/logIpcPerformance"));
		File logFile = new File(PERFORMANCE_DATA_LOG);
		if (logFile.exists()) {
			File backup = new File(PERFORMANCE_DATA_LOG + ".bak");
			// Only one backup is kept, so the previous one is removed before the rename.
			if (backup.exists()) {
				backup.delete();
			}
			logFile.renameTo(backup);
		}
	}

	public static synchronized PerformanceDataLogger getInstance() {
		if (s_perfLogger == null) {
			s_perfLogger = new PerformanceDataLogger();			
		}
		return s_perfLogger;
	}

	public boolean isEnabled() {
		return s_isEnabled;
	}

	public synchronized void log(String s) {
		if (s == null)
			return;
		FileWriter fileWriter = null;
		try {
			// Opening in append mode per call and closing in finally leaves each line written.
			fileWriter = new FileWriter(PERFORMANCE_DATA_LOG, true);
			fileWriter.write(s + "\n");
		} catch (IOException e) {
			if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
				NotesWcLogger.get().log(Level.FINEST, "Exception in writing to performance log file ", e);
			}
		} finally {
			try {
				if (fileWriter != null) {
					fileWriter.close();
				}
			} catch (IOException e) {
				if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
					NotesWcLogger.get().log(Level.FINEST, "Exception in writing to performance log file ", e);
				}
			}
		}
	}
	
	public void logSeparator() {
		log(SEPARATOR_STRING);
	}

}
