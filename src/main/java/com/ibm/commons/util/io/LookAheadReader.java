package com.ibm.commons.util.io;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

/**
 * A reader that can test the coming characters before reading them.
 */
public class LookAheadReader extends Reader {

    private final PushbackReader in;

    /** The look-ahead size limits the length of the strings that match can test. */
    public LookAheadReader(Reader in, int lookAhead) {
        // getChar and match(char) push back one character; match(String) pushes back up to the
        // string's length.
        this.in = new PushbackReader(in, lookAhead);
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        return in.read(cbuf, off, len);
    }

    /** The next character without reading it, or -1 at the end. */
    public int getChar() throws IOException {
        int c = in.read();
        if (c >= 0) {
            in.unread(c);
        }
        return c;
    }

    /** Reads the next character when it is this one. */
    public boolean match(char c) throws IOException {
        int r = in.read();
        // The end (-1) never equals a char, so it is never reported as a match.
        if (r == c) {
            return true;
        }
        if (r >= 0) {
            in.unread(r);
        }
        return false;
    }

    /** Reads the coming characters when they are this string; else reads nothing. */
    public boolean match(String s) throws IOException {
        char[] buf = new char[s.length()];
        int n = 0;
        // Stops at the first differing character, so at most one character past the common prefix
        // is read.
        while (n < buf.length) {
            int c = in.read();
            if (c < 0) {
                break;
            }
            buf[n++] = (char) c;
            if (c != s.charAt(n - 1)) {
                break;
            }
        }
        if (n == buf.length && new String(buf).equals(s)) {
            return true;
        }
        // Pushes back all that was read, in order, so a failed match leaves the reader where it
        // was.
        in.unread(buf, 0, n);
        return false;
    }

    /** Reads the white space that comes next; true when there was some. */
    public boolean skipBlanks() throws IOException {
        boolean skipped = false;
        int c;
        while ((c = in.read()) >= 0) {
            // The first character that is not white space is pushed back, so it is read next.
            if (!Character.isWhitespace(c)) {
                in.unread(c);
                break;
            }
            skipped = true;
        }
        return skipped;
    }

    /** Reads up to (not including) the next occurrence of the string, or to the end. */
    public void skipUpto(String s) throws IOException {
        // At the end of the input the loop stops with everything read.
        while (getChar() >= 0) {
            if (match(s)) {
                // match has read the string; pushing it back leaves it as the next text to read.
                in.unread(s.toCharArray());
                return;
            }
            // No match here: drops one character and tries again at the next position.
            in.read();
        }
    }

    /** Reads up to and including the end of the line. */
    public void skipUptoEOL() throws IOException {
        int c;
        // The '\n' itself is read. A lone '\r' does not end the line.
        while ((c = in.read()) >= 0 && c != '\n') {
            // skip
        }
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
