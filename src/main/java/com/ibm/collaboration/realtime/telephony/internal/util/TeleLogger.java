/*
 * Forwards level checks, located log records and throwing records to a java.util.logging Logger
 * found by name.
 */
package com.ibm.collaboration.realtime.telephony.internal.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The logger of the telephony classes, named by class.
 */
public class TeleLogger {
	private final Logger _logger;

	/**
	 * Each call builds a new wrapper, but Logger.getLogger yields one shared Logger for each name.
	 */
	public static TeleLogger getLogger(String name) {
		return new TeleLogger(Logger.getLogger(name));
	}

	private TeleLogger(Logger logger) {
		_logger = logger;
	}

	public boolean isLoggable(Level level) {
		return _logger.isLoggable(level);
	}

	public void logp(Level level, String sourceClass, String sourceMethod, String msg) {
		_logger.logp(level, sourceClass, sourceMethod, msg);
	}

	public void throwing(String sourceClass, String sourceMethod, Throwable thrown) {
		_logger.throwing(sourceClass, sourceMethod, thrown);
	}
}
