/*
 * Stand-in for the web container's stream base (com.ibm.ws.io): a source or sink of bytes that the
 * buffered ReadStream/WriteStream and the HTTP transfer codings stack on. A stream that cannot read
 * or write refuses with an IOException.
 */
package com.ibm.ws.io;

import java.io.IOException;

public abstract class Stream {

    public int read(byte[] buf, int off, int len) throws IOException {
        throw new IOException("stream is not readable");
    }

    public int available() throws IOException {
        return 0;
    }

    public void write(byte[] buf, int off, int len, boolean isEnd) throws IOException {
        throw new IOException("stream is not writable");
    }

    public void flush() throws IOException {
    }

    public void close() throws IOException {
    }
}
