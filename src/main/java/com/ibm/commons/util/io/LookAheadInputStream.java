package com.ibm.commons.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * An input stream that can test the coming bytes before reading them.
 */
public class LookAheadInputStream extends InputStream {

    private final PushbackInputStream in;

    public LookAheadInputStream(InputStream in, int lookAhead) {
        // lookAhead must be at least the length of any string passed to match, or pushing the
        // bytes back fails.
        this.in = new PushbackInputStream(in, lookAhead);
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    /** The next byte as a character without reading it, or 0 at the end. */
    public char getChar() throws IOException {
        int c = in.read();
        if (c >= 0) {
            in.unread(c);
        }
        // A zero byte and the end of the stream both give 0.
        return c >= 0 ? (char) c : 0;
    }

    /** Reads the coming bytes when they are this (ASCII) string; else reads nothing. */
    public boolean match(String s) throws IOException {
        byte[] buf = new byte[s.length()];
        int n = 0;
        // Stops at the first differing byte, so at most one byte past the common prefix is read.
        while (n < buf.length) {
            int c = in.read();
            if (c < 0) {
                break;
            }
            buf[n++] = (byte) c;
            if (c != s.charAt(n - 1)) {
                break;
            }
        }
        // Each byte is read as one ISO-8859-1 character, so characters above 255 never match.
        if (n == buf.length && new String(buf, "ISO-8859-1").equals(s)) {
            return true;
        }
        // Pushes back every byte read, in order, so a failed match leaves the stream unchanged.
        in.unread(buf, 0, n);
        return false;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
