package com.ibm.collaboration.realtime.application;

import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * A log handler that writes each record to standard output at once.
 */
public class SystemOutHandler extends StreamHandler {

	public SystemOutHandler() {
		setOutputStream(System.out);
	}

	public synchronized void publish(LogRecord record) {
		super.publish(record);
		// Flushed for each record, so nothing waits in the handler's buffer.
		flush();
	}

	/**
	 * Flush, but leave standard output open.
	 */
	public synchronized void close() {
		// Closing would close standard output for the whole process.
		flush();
	}
}
