/*
 * Writes strings followed by the platform line separator, and encodes both with the default
 * charset.
 */
package com.ibm.collaboration.realtime.util;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BufferedOutputStreamEx extends BufferedOutputStream {

	/**
	 * Read once at class load, so later property changes do not affect output.
	 */
	private static final byte[] s_nlBytes = System.getProperty("line.separator").getBytes();
	
	public BufferedOutputStreamEx(OutputStream os) {
		super(os);
	}
	
	public BufferedOutputStreamEx(OutputStream os, int size) {
		super(os, size);
	}
	
	public void writeLine() throws IOException	{
		write(s_nlBytes);
	}
	
	public void writeLine(final String s) throws IOException {
		write(s.getBytes());
		write(s_nlBytes);
	}
	
}
