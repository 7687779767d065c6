package com.ibm.xsp.servlet.local;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;

/**
 * Servlet output stream implementation for the local server.
 */
public class LocalServletOutputStream extends ServletOutputStream {
	
    private ByteArrayOutputStream _outputStream;

    /**
     * Constructs a new servlet output stream.
     * @param size the initial byte array size
     */
    LocalServletOutputStream( int size ) {
        // All output stays in memory; size is only the starting capacity and the buffer grows as
        // needed.
        _outputStream = new ByteArrayOutputStream( size );
    }

    /**
     * Gets the byte array output stream.
     */
    public ByteArrayOutputStream getByteArrayOutputStream() {
        return _outputStream;
    }
    
	/**
	 * Subclasses of ServletOutputStream must implement this method in order to
	 * write a single byte to the output stream.
	 */
    public void write( int b ) throws IOException {
        _outputStream.write(b);
    }

	/**
	 * Closes the output stream.
	 */
    public void close() throws IOException {
        // Closing a ByteArrayOutputStream has no effect, so the bytes can still be read or written
        // afterwards.
        _outputStream.close();
    }

	/**
	 * Flushes the stream.
	 */
    public void flush() throws IOException {
        _outputStream.flush();
    }

	/**
	 * Writes an array of bytes to the output stream.
	 */
    public void write( byte[] buffer ) throws IOException {
        _outputStream.write(buffer);
    }

	/**
	 * Writes a sub array of bytes to the output stream.
	 */
    public void write( byte[] buffer, int ofs, int count ) throws IOException {
        _outputStream.write( buffer, ofs, count );
    }

}
