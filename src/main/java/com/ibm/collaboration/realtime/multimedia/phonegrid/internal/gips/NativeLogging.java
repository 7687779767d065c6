/*
 * Bridges java.util.logging and a native library. The public setupLogging overloads resolve a
 * Level, set it on the shared static logger, and pass its integer value to the native side. jnilog
 * goes the other way, turning an integer level back into a Level and logging under the source
 * class "JNI". getEffectiveLogLevel finds an inherited level by walking up the logger parents. Two
 * helpers cover the rest: one reads the library version with a fallback, the other builds
 * timestamped log file paths.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NativeLogging {
	public static final Logger logger = Logger.getLogger(NativeLogging.class
			.getCanonicalName());

	public static void setupLogging() {

		// Uses the level this class's own logger inherits, or SEVERE if no logger in its parent
		// chain has one set.
		setupLogging(getEffectiveLogLevel(logger));

	}

	public static void setupLogging(Level logLevel) {
		// The Java logger gets the same level as the native library, so both sides filter at one
		// threshold.
		logger.setLevel(logLevel);
		setupLogging(logLevel.intValue());
	}

	public static void setupLogging(Logger packageLogger) {

		Level logLevel = getEffectiveLogLevel(packageLogger);

		logger.setLevel(logLevel);
		setupLogging(logLevel.intValue());

	}

	/**
	 * Set up native library logging
	 * 
	 * @param logLevel
	 */
	private static void setupLogging(int logLevel) {
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,
					"Setting native library logging level to " + logLevel);
		}
		setLibraryLoggingLevel(logLevel);
	}

	static void jnilog(int logLevel, final String functionName,
			final String message) {
		try {
			// Any Throwable raised while mapping or logging is itself logged at FINE and not
			// passed to the caller.
			Level level = getLevel(logLevel);
			logger.logp(level, "JNI", functionName, message);
		} catch (Throwable t) {
			logger.log(Level.FINE, "error occurred logging: " + t, t);
		}
	}

	private static native void setLibraryLoggingLevel(int level);

	public static String getLibraryVersion() {
		String s = "UNKNOWN";
		try {
			// A Throwable here, such as UnsatisfiedLinkError when the native method is not linked,
			// leaves s at "UNKNOWN".
			s = getNativeLibraryVersion();
		} catch (Throwable t) {
			// if it fails, return UNKNOWN silently.
		}
		return s;
	}

	private static native String getNativeLibraryVersion();

	public static native void setDynamicThreadGroup(ThreadGroup group);

	static String createNewLogFilename(String signature, String extension) {

		String tracePath = System
				.getProperty("system.trace.file", "./atracefile");

		// Only the trace file's directory is used. The default "./atracefile" gives ".", while a
		// bare name with no parent gives null, and then the new File resolves against the working
		// directory.
		File dirFile = new File(tracePath).getParentFile();
		// For example, signature "gips", time 12345 and extension "log" give "gips12345.log".
		String fileName = signature + System.currentTimeMillis() + "."
				+ extension;
		File retval = new File(dirFile, fileName);
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Returning new logfile name of " + retval);
		}
		try {
			// Prefers the canonical path and falls back to the absolute path if resolving it
			// fails.
			return retval.getCanonicalPath();
		} catch (IOException e) {
			return retval.getAbsolutePath();
		}
	}

	private static Level getEffectiveLogLevel(Logger packageLogger) {

		Level logLevel = Level.SEVERE;

		Logger fallThroughLogger = packageLogger;

		// Fall through to find a valid log level
		while (fallThroughLogger != null) {
			// Stops at the first logger with an explicitly set level. A null argument skips the
			// loop and yields SEVERE.
			if (fallThroughLogger.getLevel() != null) {
				break;
			}
			fallThroughLogger = fallThroughLogger.getParent();
		}

		if (fallThroughLogger != null) {
			Level tmpLogLevel = fallThroughLogger.getLevel();
			if (tmpLogLevel != null) {
				logLevel = tmpLogLevel;
			}
		}
		return logLevel;
	}

	private static Level getLevel(int logLevel) {
		Level level = null;
		// Only exact matches on the seven standard values map. For example, 900 maps to WARNING,
		// while any other value, including ALL, OFF or custom levels, becomes SEVERE below.
		if (logLevel == Level.SEVERE.intValue())
			level = Level.SEVERE;
		else if (logLevel == Level.WARNING.intValue())
			level = Level.WARNING;
		else if (logLevel == Level.INFO.intValue())
			level = Level.INFO;
		else if (logLevel == Level.CONFIG.intValue())
			level = Level.CONFIG;
		else if (logLevel == Level.FINE.intValue())
			level = Level.FINE;
		else if (logLevel == Level.FINER.intValue())
			level = Level.FINER;
		else if (logLevel == Level.FINEST.intValue())
			level = Level.FINEST;
		if (level == null)
			level = Level.SEVERE;
		return level;
	}
}
