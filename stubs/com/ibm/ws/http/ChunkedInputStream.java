/*
 * Stand-in for the web container's chunked request body stream (com.ibm.ws.http): decodes the
 * chunked transfer coding (hex size line, data, CRLF; a zero chunk and trailer lines end it).
 */
package com.ibm.ws.http;

import com.ibm.ws.io.ReadStream;
import com.ibm.ws.io.Stream;

import java.io.IOException;

public class ChunkedInputStream extends Stream {

    private ReadStream in;
    private int chunkRemaining;
    private boolean ended;

    public void init(HttpRequest request, ReadStream in) {
        this.in = in;
        this.chunkRemaining = 0;
        this.ended = false;
    }

    public int read(byte[] buf, int off, int len) throws IOException {
        if (ended) {
            return -1;
        }
        if (chunkRemaining == 0) {
            String line = in.readLine();
            if (line == null) {
                throw new HttpException(400, "Chunked body ends early");
            }
            int ext = line.indexOf(';');
            try {
                chunkRemaining = Integer.parseInt((ext >= 0 ? line.substring(0, ext) : line).trim(), 16);
            } catch (NumberFormatException ex) {
                throw new HttpException(400, "Bad chunk size: " + line);
            }
            if (chunkRemaining == 0) {
                // trailer lines up to the blank line
                for (String t = in.readLine(); t != null && t.length() > 0; t = in.readLine()) {
                }
                ended = true;
                return -1;
            }
        }
        int n = in.read(buf, off, Math.min(len, chunkRemaining));
        if (n < 0) {
            throw new HttpException(400, "Chunked body ends early");
        }
        chunkRemaining -= n;
        if (chunkRemaining == 0) {
            in.readLine(); // the CRLF after the data
        }
        return n;
    }
}
