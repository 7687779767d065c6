package com.ibm.commons.util.io;

import java.io.OutputStream;

/**
 * An output stream that only counts the bytes written.
 */
public class CountOutputStream extends OutputStream {

    private long count;

    @Override
    public void write(int b) {
        count++;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        // Only len is counted; the array is never read.
        count += len;
    }

    public long getCount() {
        return count;
    }
}
