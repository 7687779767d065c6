/*
 * Keeps written bytes in a growable in-memory buffer. getInputStream, copyTo, toByteArray and
 * getLength each see what has been written so far, and each call to getInputStream starts a new
 * reader at the first byte.
 */
package com.ibm.commons.util.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Bytes kept in memory: written through its output stream or copied from a stream, then read
 * back any number of times.
 */
public class ByteStreamCache {

    private final Buffer buffer;

    private static class Buffer extends ByteArrayOutputStream {
        Buffer(int size) {
            super(size);
        }

        /**
         * Exposes the protected backing array, which can be longer than the data, so callers must
         * stop at size().
         */
        byte[] bytes() {
            return buf;
        }
    }

    public ByteStreamCache() {
        this(4096);
    }

    public ByteStreamCache(int initialSize) {
        buffer = new Buffer(initialSize);
    }

    public OutputStream getOutputStream() {
        return buffer;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(buffer.bytes(), 0, buffer.size());
    }

    public long getLength() {
        return buffer.size();
    }

    public void copyFrom(InputStream is) throws IOException {
        StreamUtil.copyStream(is, buffer);
    }

    public void copyTo(OutputStream os) throws IOException {
        buffer.writeTo(os);
    }

    public byte[] toByteArray() {
        return buffer.toByteArray();
    }

    public boolean isEqual(ByteStreamCache other) {
        // Sizes are compared first, so the copies made by toByteArray are taken only when the
        // lengths match.
        return other != null && buffer.size() == other.buffer.size()
                && Arrays.equals(toByteArray(), other.toByteArray());
    }
}
