package com.ibm.commons.util;

import java.io.IOException;
import java.io.Reader;

/**
 * A string builder that also reads readers and writes lines ("prt").
 */
public class FastStringBuffer {

    private final StringBuilder b;

    public FastStringBuffer() {
        b = new StringBuilder();
    }

    public FastStringBuffer(int capacity) {
        b = new StringBuilder(capacity);
    }

    public FastStringBuffer append(String s) {
        b.append(s);
        return this;
    }

    public FastStringBuffer append(char c) {
        b.append(c);
        return this;
    }

    /** Appends all the reader's characters. */
    public FastStringBuffer append(Reader r) throws IOException {
        // Reads in blocks of 4096 characters.
        char[] buf = new char[4096];
        int n;
        // read returns -1 at the end; the reader is not closed here.
        while ((n = r.read(buf)) > 0) {
            b.append(buf, 0, n);
        }
        return this;
    }

    /** Appends the text and a line break. */
    public FastStringBuffer prt(String s) {
        // Always '\n', whatever the platform's line separator.
        b.append(s).append('\n');
        return this;
    }

    /** Appends the text with the "{0}" place holder replaced by the parameter, and a line break. */
    public FastStringBuffer prt(String s, String p1) {
        // For example, prt("Saving {0}", "a.txt") appends "Saving a.txt\n".
        return prt(StringUtil.format(s, p1));
    }

    public void clear() {
        // Keeps the capacity for reuse.
        b.setLength(0);
    }

    public int length() {
        return b.length();
    }

    @Override
    public String toString() {
        return b.toString();
    }
}
