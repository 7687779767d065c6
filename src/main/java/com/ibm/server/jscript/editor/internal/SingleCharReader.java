package com.ibm.server.jscript.editor.internal;

import java.io.IOException;
import java.io.Reader;

/**
 * Utility reader that simplifies reading a single character at a time.
 */
abstract class SingleCharReader extends Reader {
	/**
	 * Read a single character
	 *
	 * @return an integer in the range of 0->65535 or -1 for EOF
	 * @throws IOException if an I/O error occurs
	 */
	abstract public int read() throws IOException;
	
	//*************************************************************************
	//**************** Overridable Methods of java.io.Reader ******************
	//*************************************************************************
	
	/**
	 * Read characters into a portion of an array.  This method will block
	 * until some input is available, an I/O error occurs, or the end of
	 * the stream is reached.
	 *
	 * @param cbuf Destination buffer
	 * @param off  Offset at which to start storing characters
	 * @param len  Maximum number of characters to read
	 * @return the number of characters read, or -1 if the end of the
	 *         stream has been reached
	 * @throws IOException  If an I/O error occurs
	 */
	public int read(char cbuf[], int off, int len) throws IOException {
		// Fills the buffer one read() at a time; for off 2 and len 5 it writes indices 2 through
		// 6.
		int max = off + len;
		int pos = off;
		for (; pos < max; pos++) {
			int ch = read();
			if (ch == -1) {
				// -1 is returned only when nothing was read; a partial read returns the count, for
				// example 3.
				if (pos == off) {
					return -1;
				}
				else {
					return pos - off;
				}
			}
			cbuf[pos] = (char)ch;
		}
		// A full pass always equals len, so returning len matches pos minus off.
		return len;
	}
	
	/**
	 * Tell whether this stream is ready to be read.  This reader always
	 * reports that it is ready.
	 *
	 * @throws IOException If an I/O error occurs
	 */
	public boolean ready() throws IOException {
		// Always true, even at end of stream, so callers must not rely on it to avoid blocking.
		return true;
	}
	
	//*************************************************************************
	//***** Convenience Read Methods (non optimized, so only for use in  ******
	//******                 places like initialization)              ******
	//*************************************************************************
	
	/**
	 * This method will block until an I/O error occurs or the end of
	 * the stream is reached.  It will read the contents of the stream
	 * and return it as a String.
	 *
	 * @return Contents of stream as a String
	 * @throws IOException  If an I/O error occurs
	 */
	public String getString() throws IOException {
		// Reads until -1, so on a stream that never ends this never returns.
		StringBuffer buf = new StringBuffer();
		int ch;
		while ((ch = read()) != -1) {
			buf.append((char)ch);
		}
		return buf.toString();
	}
}
