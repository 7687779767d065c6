package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Logger that keeps only message text in a buffer for later display, without passing records to
 * parent handlers.
 */
public class InMemoryLogger extends Logger {
	
	private StringBuilder _builder = new StringBuilder();
    static final String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
		
	/**
	 * Default constructor
	 */
	InMemoryLogger() {
		super(InMemoryLogger.class.getName(), null);
		// Parent handlers are off so dumped diagnostics do not also reach the global log.
		setUseParentHandlers(false);
		addHandler(new InMemoryHandler());
	}
	
	/**
	 * Return the lines logged
	 * 
	 * @return the lines logged
	 */
	public String getText() {
		return _builder.toString();
	}
	
	/**
	 * Implementation of java.util.logging.Handler to put log message in memory.
	 * 
	 */
	class InMemoryHandler extends Handler {

		@Override
		public void close() throws SecurityException {
			// intentionally empty
		}

		@Override
		public void flush() {
			// intentionally empty
		}

		@Override
		public void publish(LogRecord logRecord) {
			// Only the raw message is kept; level, parameters and thrown exceptions are dropped.
			_builder.append(logRecord.getMessage()).append(lineSeparator);
		}	
	}
}
