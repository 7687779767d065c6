package com.ibm.collaboration.realtime.util;

import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Class that reads from an InputStream line-by-line, and sends lines
 * to the specified PrintStream or PrintWriter as they are read.
 * 
 */
public class OutputWatcherThreadCopier extends OutputWatcherThread {
	/**
	 * PrintStream to send output to, if non-null
	 */
	private final PrintStream m_printStream;
	/**
	 * Exactly one of m_printStream and m_writer is set, depending on the constructor used; the
	 * other stays null.
	 */
	private final PrintWriter m_writer;
	
	/**
	 * If true, we have read an end-of-file from the input stream
	 */
	private boolean m_eofReceived;
	
	/**
	 * Creates a copier reading from the specified InputStream, and sending output
	 * to the specified PrintStream.
	 * @param inputStream InputStream to read from.
	 * @param printStream PrintStream to send output read to.
	 */
	public OutputWatcherThreadCopier(InputStream inputStream, PrintStream printStream) {
		super(inputStream);
		m_printStream = printStream;
		m_writer = null;
		m_eofReceived = false;
	}
	

	/**
	 * Creates a copier reading from the specified InputStream, and sending output
	 * to the specified PrintWriter.
	 * @param inputStream InputStream to read from.
	 * @param writer PrintWriter to which to send output read.
	 */
	public OutputWatcherThreadCopier(InputStream inputStream, PrintWriter writer) {
		super(inputStream);
		m_printStream = null;
		m_writer = writer;
		m_eofReceived = false;
	}

	
	/**
	 * Writes lines of text read from the input stream to the specified PrintStream or PrintWriter.
	 */
	@Override
	public void receiveLine(String line) {
		// After the first null, all further calls are ignored, so output stops at the first end
		// marker even if the base class delivers more text after it.
		if (m_eofReceived == false) {
			if (line != null) {
				// The PrintStream is used when present; otherwise the PrintWriter is used.
				if (m_printStream != null) {
					m_printStream.println(line);
				} else {
					m_writer.println(line);
				}
			}
			else {
				// If we read a null, remember that we read it, and ignore any
				// further lines
				m_eofReceived = true;
			}
		}
	}
}
