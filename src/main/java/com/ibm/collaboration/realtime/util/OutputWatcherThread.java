package com.ibm.collaboration.realtime.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Class that reads from an InputStream line-by-line, and sends lines to a receiver
 * as they are read.
 * 
 */
public abstract class OutputWatcherThread extends Thread {
	/**
	 * InputStream to read from
	 */
	private final InputStream m_inputStream;
	
	private boolean m_finished;

	private boolean m_nullSent;
	
	
	/**
	 * Creates a watcher reading from the specified InputStream.
	 * @param inputStream InputStream to read from.
	 */
	public OutputWatcherThread(InputStream inputStream) {
		m_inputStream = inputStream;
		m_finished = false;
		m_nullSent = false;
	}
	

	/**
	 * Marks this object to cause the run() method to stop
	 */
	public void setFinished() {
		m_finished = true;
	}
	
	
	/**
	 * Provide the subclass with a line of text read from the input stream.
	 * @param line Line of text read from input stream
	 */
	public abstract void receiveLine(String line);
	
	/**
	 * Reads from InputStream line-by-line, sending lines as they are read
	 * to the receiver.
	 */
	@Override
	public void run() {
		BufferedReader reader = new BufferedReader(new InputStreamReader(m_inputStream));

		while (!m_finished) {
			String thisRead;

			try {
				try {
					Thread.sleep(300);
				} catch(Exception e) {
				}

				while (reader.ready()) {
					thisRead = reader.readLine();

					if (thisRead == null) {
						m_finished = true;
						receiveLine(null);
						m_nullSent = true;
						continue;
					}

					receiveLine(thisRead);
				}
			} catch(IOException e) {
				m_finished = true;
				receiveLine(null);
				m_nullSent = true;
			}
		}

		try {
			if (!m_nullSent) {
				char[] readChars = new char[2048];
				int charsRead;

				while (reader.ready()) {
					charsRead = reader.read(readChars, 0, readChars.length);
					receiveLine(new String(readChars, 0, charsRead));
				}
				receiveLine(null);
				m_nullSent = true;
			}
		} catch (Exception dc) {

		}
	}
}
