/*
 * Stand-in for the web container's buffered output stream (com.ibm.ws.io): writes go to an
 * OutputStream (a connection's socket stream).
 */
package com.ibm.ws.io;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class WriteStream extends OutputStream {

    private OutputStream out;

    public WriteStream(OutputStream out) {
        this.out = new BufferedOutputStream(out);
    }

    public void write(int b) throws IOException {
        out.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        out.close();
    }
}
