/*
 * Buffers an HTTP response body in a linked list of Buffer blocks and sends it to a downstream
 * WriteStream, writing the headers once before the first body bytes. write appends to the tail
 * block and calls flushBuffer once the held bytes would pass bufferSize, so flushBuffer writes the
 * headers and then each block through writeChunk. The boolean returned by the response's header
 * writer picks either raw output or chunked framing. finish ends the body and closes or flushes
 * the downstream stream. init must supply the response and stream before start resets the
 * per-response state.
 */
package com.ibm.ws.http;

import com.ibm.ws.io.Stream;
import com.ibm.ws.io.WriteStream;
import com.ibm.ws.util.Buffer;

import java.io.IOException;

public class ResponseStream
extends Stream
{
    public static byte[] CRLF = { 13, 10 /* CR, LF */ };
    /**
     * Interim responses that are written straight to the downstream stream, around the body buffer
     * and the headersWritten flag.
     */
    static byte[] CONTINUE = "HTTP/1.1 100 Continue\r\n\r\n".getBytes();
    static byte[] EXTENDED_HANDSHAKE = "HTTP/1.1 200 OK\r\n\r\n".getBytes();

    protected HttpResponse response;
    protected WriteStream next;

    protected boolean chunkedEncoding;

    protected Buffer head; // first buffer
    protected Buffer tail; // last buffer
    /**
     * Bytes held in the block list since the last flushBuffer, compared with bufferSize in write
     * to decide when to send.
     */
    protected int chunkLength; // next chunk length (buffered bytes)
    protected int bufferSize; // output buffer size
    /**
     * Every body byte accepted since start or clear, including bytes still buffered;
     * flushBuffer(true) passes it on as the content length.
     */
    protected int numBytesWritten;
    protected boolean flushToWire; // flush() only pushes to the wire when set
    protected boolean isClosed; // -- set when closed
    /**
     * When set, write and writeChunk drop body bytes without sending them.
     */
    protected boolean noBody;

    private static com.ibm.ejs.ras.TraceComponent tc =
        com.ibm.ejs.ras.Tr.register(ResponseStream.class.getName(),
                                    "Web Container",
                                    "com.ibm.pvc.webcontainer.resources.messages");

    /**
     * Scratch space for a chunk header: up to eight hex digits for a positive int plus CR LF fits
     * in 16 bytes.
     */
    private byte[] chunkBuf = new byte[16];

    public void init(HttpResponse response, WriteStream next)
    {
        this.response = response;
        this.next = next;
    }

    /**
     * Resets state for a new response and keeps the first block, emptied, for reuse while freeing
     * the rest. It turns flush-to-wire on again.
     */
    void start()
    {
        if (tc.isDebugEnabled())
        { 
            com.ibm.ejs.ras.Tr.debug(tc, "start");
        }

        this.chunkedEncoding = false;
        response.headersWritten = false;
        this.chunkLength = 0;
        this.bufferSize = 8192;
        if (head != null)
        {
            Buffer.freeAll(head.getNext());
            head.clear();
        }
        tail = head;
        this.numBytesWritten = 0;
        setFlushMode(true);
        isClosed = false;
        noBody = false;
    }

    public void setNoBody()
    {
        noBody = true;
        bufferSize = 0;
        if (tc.isDebugEnabled())
        { 
            com.ibm.ejs.ras.Tr.debug(tc, "setNoBody");
        }
    }

    public int getNumBytesWritten()
    {
        return numBytesWritten;
    }

    public int getBufferSize()
    {
        return bufferSize;
    }

    /**
     * Rounds the request up to a whole number of Buffer.SIZE blocks; for example, with a SIZE of
     * 4096, a request of 5000 becomes 8192. Zero, negative requests and sums that overflow int all
     * end as 0.
     */
    public void setBufferSize(int bufferSize)
    {
        int size = Buffer.SIZE;
        this.bufferSize = size * ((bufferSize + size - 1) / size);
        if (this.bufferSize <= 0)
            this.bufferSize = 0;

        if (tc.isDebugEnabled())
        { 
            com.ibm.ejs.ras.Tr.debug(tc, "setBufferSize", ("requested: " + bufferSize + "; actual: " + this.bufferSize));
        }
    }

    public boolean isCommitted()
    {
        // The response counts as committed once headers have gone out or finish has run, so it is
        // too late to change status or headers.
        boolean rtn = response.headersWritten || isClosed;
        if (tc.isDebugEnabled())
        { 
            com.ibm.ejs.ras.Tr.debug(tc, "isCommitted", rtn);
        }
        return rtn;
    }

    /**
     * Discards buffered, unsent body bytes and resets the counters, but keeps the first block for
     * reuse. The error paths call it before rethrowing.
     */
    public void clear()
    {
        if (tc.isDebugEnabled())
        { 
            com.ibm.ejs.ras.Tr.debug(tc, "clear");
        }
        if (head != null)
        {
            Buffer.freeAll(head.getNext());
            head.clear();
        }
        tail = head;
        this.chunkLength = 0;
        this.numBytesWritten = 0;
    }

    public synchronized void write(byte[] buf, int off, int len, boolean end)
    throws IOException
    {

        if (tc.isEntryEnabled())
        { 
            com.ibm.ejs.ras.Tr.entry(tc, "write", ("length=" + len + "; isEnd=" + end));
        }
        if (noBody || isClosed)
        {
            if (tc.isEntryEnabled())
            { 
                com.ibm.ejs.ras.Tr.exit(tc, "write", "noBody or closed");
            }
            return;
        }

        if (len > 0)
        {
            // The count grows before the bytes are buffered, so when end is true the content
            // length passed to flushBuffer already includes this final buffer.
            numBytesWritten += len;
        }
        if (end)
        {
            // Sends the headers with the known total length and any buffered blocks, then writes
            // the final bytes directly without copying them into a block.
            flushBuffer(true);
            writeChunk(buf, off, len);
            return;
        }

        while (len > 0 && !isClosed)
        {
            int writeLen;

            if (head == null)
            {
                head = tail = Buffer.allocate();
            }
            else if (tail.getLength() >= Buffer.SIZE)
            {
                // The tail block is full. If adding another block would pass bufferSize,
                // everything is sent and the kept head block is reused; otherwise the list grows
                // by one block.
                if (chunkLength + len > bufferSize - Buffer.SIZE)
                {
                    flushBuffer(end);
                }
                else
                {
                    tail.setNext(Buffer.allocate());
                    tail = tail.getNext();
                }
            }

            // tail.write may take fewer than len bytes when the block fills, so the loop repeats
            // until all bytes are placed.
            writeLen = tail.write(buf, off, len);
            off += writeLen;
            len -= writeLen;
            chunkLength += writeLen;
        }
        if (tc.isEntryEnabled())
        { 
            com.ibm.ejs.ras.Tr.exit(tc, "write");
        }

    }

    public void finish(boolean close, boolean flush)
    throws IOException
    {
        if (tc.isEntryEnabled())
        { 
            com.ibm.ejs.ras.Tr.entry(tc, "finish", ("close=" + close + "; flush=" + flush));
        }

        if (next == null || isClosed)
        {
            if (tc.isEntryEnabled())
            { 
                com.ibm.ejs.ras.Tr.exit(tc, "finish", "closed");
            }
            return;
        }

        // This must run before isClosed is set, because flushBuffer returns early once the stream
        // is closed.
        flushBuffer(true);
        isClosed = true;

        try
        {
            if (chunkedEncoding)
            {
                // last chunk, no trailers
                next.write('0');
                next.write(CRLF);
                next.write(CRLF);
            }

            if (close)
            {
                next.close();
                // Dropping the stream makes any later finish or writeChunk return early.
                next = null;
            }
            else if (flush)
                next.flush();

        }
        catch (IOException e)
        {
            // On a write failure the buffered body is discarded before the exception propagates.
            clear();
            throw e;
        }
        if (tc.isEntryEnabled())
        { 
            com.ibm.ejs.ras.Tr.exit(tc, "finish");
        }

    }

    public void flushBuffer(boolean end)
    throws IOException
    {
        if (tc.isEntryEnabled())
        { 
            com.ibm.ejs.ras.Tr.entry(tc, "flushBuffer", end);
        }
        if (isClosed)
        {
            if (tc.isDebugEnabled())
            { 
                com.ibm.ejs.ras.Tr.debug(tc, "flushBuffer", "closed");
            }
            return;
        }

        // -1 tells the header writer that the total length is not yet known. Only an ending flush
        // can give the real count.
        writeHeaders(end ? numBytesWritten : -1);

        // Sends each block in order and frees every block except the last, which is emptied and
        // kept as the new head and tail for later writes.
        while (head != null)
        {
            writeChunk(head.getBuffer(), 0, head.getLength());

            Buffer next = head.getNext();
            if (next == null)
                break;
            else
                Buffer.free(head);
            head = next;
        }
        tail = head;
        if (head != null)
        {
            head.clear();
        }
        chunkLength = 0;
        if (tc.isEntryEnabled())
        { 
            com.ibm.ejs.ras.Tr.exit(tc, "flushBuffer");
        }
    }

    private void writeHeaders(int contentLength)
    throws IOException
    {
        if (tc.isEntryEnabled())
        { 
            com.ibm.ejs.ras.Tr.entry(tc, "writeHeaders");
        }
        if (response.headersWritten || isClosed)
        {
            if (tc.isEntryEnabled())
            { 
                com.ibm.ejs.ras.Tr.exit(tc, "writeHeaders", "closed");
            }
            return;
        }
        // The result decides how every later writeChunk frames its data.
        this.chunkedEncoding = response.writeHeaders(next, contentLength);
        if (tc.isEntryEnabled())
        { 
            com.ibm.ejs.ras.Tr.exit(tc, "writeHeaders");
        }
    }

    private void writeChunk(byte[] buf, int off, int len)
    throws IOException
    {
        int i, j;
        if (tc.isDebugEnabled())
        { 
            com.ibm.ejs.ras.Tr.debug(tc, "writeChunk", ("length=" + len));
        }

        // Zero-length input must not reach the chunked path, where an empty chunk would be read as
        // the end of the body.
        if (len <= 0)
        {
            if (tc.isEntryEnabled())
            { 
                com.ibm.ejs.ras.Tr.exit(tc, "writeChunk", "no length");
            }
            return;
        }
        else if (next == null)
        {
            if (tc.isEntryEnabled())
            { 
                com.ibm.ejs.ras.Tr.exit(tc, "writeChunk", "no next");
            }
            return;
        }
        else if (noBody)
        {
            if (tc.isEntryEnabled())
            { 
                com.ibm.ejs.ras.Tr.exit(tc, "writeChunk", "noBody");
            }
            return;
        }

        try
        {
            if (!chunkedEncoding)
            {
                next.write(buf, off, len);
                if (tc.isEntryEnabled())
                { 
                    com.ibm.ejs.ras.Tr.exit(tc, "writeChunk", "not chunked");
                }
                return;
            }

            // chunk header: hex length followed by CRLF, built backwards from the end
            i = chunkBuf.length;
            chunkBuf[--i] = '\n';
            chunkBuf[--i] = '\r';
            for (j = len; j > 0; j >>= 4)
            {
                int d = j & 0x0f;
                chunkBuf[--i] = (byte) ((d > 9) ? ('a' + d - 10) : ('0' + d));
            }

            next.write(chunkBuf, i, chunkBuf.length - i);
            next.write(buf, off, len);
            // The CR LF that closes the chunk reuses the last two header bytes.
            next.write(chunkBuf, chunkBuf.length - 2, 2); // Write CRLF
        }
        catch (IOException e)
        {
            clear();
            throw e;
        }
        if (tc.isEntryEnabled())
        { 
            com.ibm.ejs.ras.Tr.exit(tc, "writeChunk");
        }
    }

    public void flush()
    throws IOException
    {
        if (tc.isEntryEnabled())
        { 
            com.ibm.ejs.ras.Tr.entry(tc, "flush");
        }
        // With flush mode off, flush does nothing, so the data stays buffered and the headers stay
        // open to change.
        if (flushToWire && !isClosed)
        {
            flushBuffer(false);
            try
            {
                next.flush();
            }
            catch (IOException e)
            {
                clear();
                throw e;
            }
        }
        if (tc.isEntryEnabled())
        { 
            com.ibm.ejs.ras.Tr.exit(tc, "flush");
        }
    }

    /**
     * Only traces; the downstream stream is ended through finish.
     */
    public void close()
    throws IOException
    {
        if (tc.isDebugEnabled())
        { 
            com.ibm.ejs.ras.Tr.debug(tc, "close");
        }

    }

    void sendContinue()
    throws IOException
    {
        if (tc.isEntryEnabled())
        { 
            com.ibm.ejs.ras.Tr.entry(tc, "sendContinue");
        }
        try
        {
            next.write(CONTINUE);
            next.flush();
        }
        catch (IOException e)
        {
            clear();
            throw e;
        }

        if (tc.isEntryEnabled())
        { 
            com.ibm.ejs.ras.Tr.exit(tc, "sendContinue");
        }
    }

    void sendExtendedHandshake()
    throws IOException
    {
        if (tc.isEntryEnabled())
        { 
            com.ibm.ejs.ras.Tr.entry(tc, "sendExtendedHandshake");
        }
        try
        {
            next.write(EXTENDED_HANDSHAKE);
            next.flush();
        }
        catch (IOException e)
        {
            clear();
            throw e;
        }

        if (tc.isEntryEnabled())
        { 
            com.ibm.ejs.ras.Tr.exit(tc, "sendExtendedHandshake");
        }

    }

    public void setFlushMode(boolean mode)
    {
        flushToWire = mode;
    }

    public boolean getFlushMode()
    {
        return flushToWire;
    }
}
