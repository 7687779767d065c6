package com.ibm.ws.http;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.ws.util.CharBuffer;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public
class HttpInputStream extends FilterInputStream {
    private static final int defaultBufferSize = 2048;

    private static TraceComponent tc = Tr.register(HttpInputStream.class.getName(), "HTTP_Transport");

    protected byte buf[];

    protected int count;

    protected int pos;

    protected int markpos = -1;

    protected int marklimit;

    public HttpInputStream(InputStream in) {
        this(in, defaultBufferSize);

    }

    public HttpInputStream(InputStream in, int size) {
        super(in);
        buf = new byte[size];
        if (tc.isDebugEnabled()) { Tr.debug(tc, "size of input stream", Integer.valueOf(size)); }
    }

    public HttpInputStream() {
        this(null);
    }

    /**
     * Initialize this input stream.
     */
    public void init(InputStream in) {
        if (tc.isDebugEnabled()) {Tr.debug(tc, "init"); }
        this.in = in;
        pos = 0;
        markpos = -1;
        marklimit = 0;
    }

    /**
     * Destroy the input stream.
     */
    public void destroy() {
        if (tc.isDebugEnabled()) { Tr.debug(tc, "destroy"); }
        in = null;
    }

    private boolean fill() throws IOException {
        if (tc.isEntryEnabled()) { Tr.entry(tc, "fill"); }
        if (markpos < 0) {
            pos = 0;                // no mark: throw away the buffer
        } else if (pos >= buf.length) { // no room left in buffer
            if (markpos > 0) {  // can throw away early part of the buffer
                int newpos = pos - markpos;
                System.arraycopy(buf, markpos, buf, 0, newpos);
                pos = newpos;
                markpos = 0;
            } else if (buf.length >= marklimit) {
                markpos = -1;   // buffer got too big, invalidate mark
                pos = 0;        // drop buffer contents
            } else {            // grow buffer
                int nsz = pos * 2;
                if (nsz > marklimit)
                    nsz = marklimit;
                byte nbuf[] = new byte[nsz];
                System.arraycopy(buf, 0, nbuf, 0, pos);
                buf = nbuf;
            }
        }
        count = pos;
        int n = in.read(buf, pos, buf.length - pos);
        if (n > 0)
            count = n + pos;
        if (tc.isEntryEnabled()) { Tr.exit(tc, "fill", Integer.valueOf(n)); }

       if (n > 0) {
           return true;
       } else
           return false;

    }

    /**
     * See
     * the general contract of the <code>read</code>
     * method of <code>InputStream</code>.
     *
     * @return the next byte of data, or <code>-1</code> if the end of the
     *             stream is reached.
     * @exception IOException if an I/O error occurs.
     * @see java.io.FilterInputStream#in
     */
    public int read() throws IOException {
        if (tc.isEntryEnabled()) { Tr.entry(tc, "read"); }
        if (pos >= count) {
            fill();
            if (pos >= count) {
              if (tc.isEntryEnabled()) { Tr.exit(tc, "read", Integer.valueOf(-1)); }
                return -1;
            }
        }
        int ret = (int) buf[pos++] & 0xff;
        if (tc.isEntryEnabled()) { Tr.exit(tc, "read", Integer.valueOf(ret)); }
        return ret;
    }

    private int read1(byte[] b, int off, int len) throws IOException {
        int avail = count - pos;
        if (avail <= 0) {

            if (len >= buf.length && markpos < 0) {
                return in.read(b, off, len);
            }

            fill();
            avail = count - pos;

            if (avail <= 0)
                return -1;
        }
        int cnt = (avail < len) ? avail : len;
        System.arraycopy(buf, pos, b, off, cnt);
        pos += cnt;
        return cnt;
    }

    /**
     *
     *
     * @param     b     destination buffer.
     * @param     off   offset at which to start storing bytes.
     * @param     len   maximum number of bytes to read.
     * @return the number of bytes read, or <code>-1</code> if the end of
     *          the stream has been reached.
     * @exception IOException if an I/O error occurs.
     * @see java.io.FilterInputStream#in
     */
    public int read(byte b[], int off, int len) throws IOException {
        if (tc.isEntryEnabled()) { Tr.entry(tc, "read"); }
        if ((off < 0) || (off > b.length) || (len < 0) || ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
          if (tc.isEntryEnabled()) { Tr.exit(tc, "read", Integer.valueOf(0)); }
            return 0;
        }

        int n = read1(b, off, len);
        if (n <= 0)
            return n;
        while ((n < len) && (in.available() > 0)) {
            int n1 = read1(b, off + n, len - n);
            if (n1 <= 0)
                break;
            n += n1;
        }
        if (tc.isEntryEnabled()) { Tr.exit(tc, "read", Integer.valueOf(n)); }
        return n;
    }

    /**
     * See the general contract of the <code>skip</code>
     * method of <code>InputStream</code>.
     *
     * @exception IOException if an I/O error occurs.
     */
    public long skip(long n) throws IOException {
        if (tc.isEntryEnabled()) { Tr.entry(tc, "skip", Long.valueOf(n)); }
        if (n <= 0) {
            return 0;
        }
        long avail = count - pos;

        if (avail <= 0) {
            // If no mark position set then don't keep in buffer
            if (markpos < 0) {
                return in.skip(n);
            }

            // Fill in buffer to save bytes for reset
            fill();
            avail = count - pos;
            if (avail <= 0) {
                return 0;
            }
        }

        long skipped = (avail < n) ? avail : n;
        pos += skipped;
        if (tc.isEntryEnabled()) { Tr.exit(tc, "skip", Long.valueOf(skipped)); }
        return skipped;
    }

    /**
     *
     * @exception IOException if an I/O error occurs.
     * @see java.io.FilterInputStream#in
     */
    public int available() throws IOException {
        int ret = (count - pos)  +  in.available();
        if (tc.isDebugEnabled()) { Tr.debug(tc, "available", Integer.valueOf(ret)); }
        return ret;
    }

    /**
     * Set a mark position in this input stream.
     *
     * @param   readlimit   the maximum limit of bytes that can be read before
     *                          the mark position becomes invalid.
     * @see java.io.BufferedInputStream#reset()
     */
    public void mark(int readlimit) {
        if (tc.isDebugEnabled()) { Tr.debug(tc, "mark", Integer.valueOf(readlimit)); }
        marklimit = readlimit;
        markpos = pos;
    }

    /**
     *
     * @exception IOException if this stream has not been marked or if the
     *               mark has been invalidated.
     * @see java.io.BufferedInputStream#mark(int)
     */
    public void reset() throws IOException {
        if (tc.isDebugEnabled()) { Tr.entry(tc, "reset"); }
        if (markpos < 0)
            throw new IOException("Resetting to invalid mark");
        pos = markpos;
    }

    /**
     * Tests if this input stream supports the <code>mark</code>
     * and <code>reset</code> methods.
     *
     * @return  a <code>boolean</code> indicating if this stream type supports
     *          the <code>mark</code> and <code>reset</code> methods.
     * @see java.io.InputStream#mark(int)
     * @see java.io.InputStream#reset()
     */
    public boolean markSupported() {
        return true;
    }

    /**
     * Closes this input stream and releases any system resources
     * associated with this stream.
     * @exception IOException if an I/O error occurs.
     */
    public void close() throws IOException {
        if (tc.isDebugEnabled()) { Tr.debug(tc, "close"); }
        in.close();
        in = null;
        buf = null;
    }

    /**
     * Push the byte back to the input stream.
     */
    public void unread(int b) throws IOException {
      if (tc.isDebugEnabled()) { Tr.debug(tc, "unread", Integer.valueOf(b)); }
        if (pos == 0)
            throw new IOException("Buffer is full");
        buf[--pos] = (byte)b;
    }

    public boolean readLine(CharBuffer buffer, int maxReadAhead, boolean circled)
        throws IOException, ArrayIndexOutOfBoundsException
    {

        if (tc.isEntryEnabled()) {
          Tr.entry(tc, "readLine",
               new Object[] { Integer.valueOf(maxReadAhead),
                              Boolean.valueOf(circled) });
        }

        int bufLimit = buffer.capacity();
        int bufOffset = buffer.length();
        char[] bufChars = buffer.getValue();

        while (true) {
            // Copy as many buffered bytes as fit into the remaining capacity.
            int n = count - pos;
            if ( n > (bufLimit - bufOffset) ) {
                n = (bufLimit - bufOffset);
            }

            for ( ; n > 0; n-- ) {
                int nextByte = (buf[pos++] & 0xFF);

                if ( nextByte == '\n' ) {
                    // Drop a trailing '\r' before the line end.
                    if ( (bufOffset > 0) && (bufChars[bufOffset - 1] == '\r') ) {
                        buffer.setLength(bufOffset - 1);
                    } else {
                        buffer.setLength(bufOffset);
                    }

                    if (tc.isEntryEnabled()) { Tr.exit(tc, "readLine", "true"); }
                    return true;
                }

                bufChars[bufOffset++] = (char) nextByte;
            }

            // End of stream: return true if bytes were read for a last line,
            // or false if nothing was read.
            if ( (pos >= count) && !fill() ) {
                buffer.setLength(bufOffset);
                if (tc.isEntryEnabled()) {
                    Tr.exit(tc, "readLine", Integer.valueOf(bufOffset));
                }
                if (bufOffset > 0) {
                    return true;
                } else {
                    return false;
                }
            }

            // The line buffer is full: expand it and continue.
            if ( bufOffset >= bufLimit ) {
                buffer.setLength(bufOffset + 1);

                // The buffer may have been replaced.
                bufLimit = buffer.capacity();
                bufChars = buffer.getValue();
            }
        }
    }
}
