/*
 * Stand-in for the web container's request body stream (com.ibm.ws.http): the bytes of the body
 * that its Content-Length announces, and no more (no length: no body).
 */
package com.ibm.ws.http;

import com.ibm.ws.io.ReadStream;
import com.ibm.ws.io.Stream;

import java.io.IOException;

public class ContentLengthInputStream extends Stream {

    private ReadStream in;
    private int remaining;

    public void init(ReadStream in, int length) {
        this.in = in;
        this.remaining = Math.max(length, 0);
    }

    public int read(byte[] buf, int off, int len) throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int n = in.read(buf, off, Math.min(len, remaining));
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }

    public int available() throws IOException {
        return Math.min(remaining, in.available());
    }
}
