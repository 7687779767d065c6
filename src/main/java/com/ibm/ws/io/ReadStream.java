/*
 * Wraps a Stream source as an InputStream with an 8192-byte buffer. read_offset and read_length
 * mark the unread window, and readBuffer refills it from the start of the array. Byte, char and
 * line readers share this window, and each byte becomes the char of the same value from 0 to 255.
 * init lets the object be reused on a new source, and disableClose can stop close from reaching
 * the source.
 */
package com.ibm.ws.io;

import com.ibm.ws.util.CharBuffer;

import java.io.IOException;
import java.io.InputStream;

public class ReadStream extends InputStream
{
    private byte read_buffer[] = new byte[8192];
    private int read_offset;
    private int read_length;

    private Stream source = null;
    
    //when set, close() does not actually close the source stream
    private boolean disableClose;
    

    public void init(Stream source)
    {
        //reset close flag for reuse
        disableClose = false;
        
        if (this.source != null && this.source != source)
        {
            try
            {
                close();
            }
            catch (IOException ex)
            {
                com.ibm.ws.ffdc.FFDCFilter.processException(ex, "com.ibm.ws.io.ReadStream.init", "60", this);
                ex.printStackTrace();
            }
        }

        if (source == null)
        {
            throw new IllegalArgumentException();
        }

        this.source = source;

        read_offset = 0;
        read_length = 0;
    }

    public Stream getSource()
    {
        return source;
    }

    public byte[] getBuffer()
    {
        return read_buffer;
    }

    public int getOffset()
    {
        return read_offset;
    }

    public int getLength()
    {
        return read_length;
    }

    public int available()
    throws IOException
    {
        if (read_length > read_offset)
            return read_length - read_offset;
        else
        {
            // With nothing buffered, the estimate comes from the source alone.
            return source.available();
        }
    }

    public final int read()
    throws IOException
    {
        if (read_offset >= read_length && !readBuffer())
            return -1;
        else
            return read_buffer[read_offset++] & 0xff;
    }

    /**
     * Steps back one byte within the current buffer only; at offset 0 there is nothing to step
     * back to, because a refill overwrites earlier bytes.
     */
    public final void unread()
    {
        if (read_offset <= 0)
            throw new RuntimeException();

        read_offset--;
    }

    /**
     * rc counts the bytes passed over in earlier buffers. Example: with offset 100, length 200 and
     * count 300, rc becomes 100, a refill follows, and the remaining 200 are skipped there. At end
     * of input only rc is returned.
     */
    public long skip(long count)
    throws IOException
    {
        int rc = 0;

        while (true)
        {
            if (read_offset + count - rc <= read_length)
            {
                read_offset += count - rc;
                return count;
            }
            else
            {
                rc += read_length - read_offset;
                read_offset = 0;
                read_length = 0;

                if (!readBuffer())
                    break;
            }
        }
        return rc;
    }

    /**
     * Serves what it can from the buffer first, then makes a single source read straight into the
     * caller's array for the rest. A short count is possible, and -1 is returned only when both
     * parts give nothing.
     */
    public int read(byte[] buf, int off, int len)
    throws IOException
    {
        int avail = read_length - read_offset;
        if (avail > 0)
        {
            if (avail >= len)
            {
                System.arraycopy(read_buffer, read_offset, buf, off, len);
                read_offset += len;
                return len;
            }
            System.arraycopy(read_buffer, read_offset, buf, off, avail);

            read_length = 0;
            read_offset = 0;

            off += avail;
            len -= avail;
        }
        int rc = avail;
        avail = source.read(buf, off, len);
        if (avail > 0)
            rc += avail;
        return rc == 0 ? -1 : rc;
    }

    /**
     * Repeats read until len bytes arrive or input ends. It returns the partial total, or -1 if
     * nothing was read.
     */
    public int readAll(byte[] buf, int off, int len)
    throws IOException
    {
        int rc = 0;
        while (len > 0)
        {
            int length = read(buf, off, len);
            if (length < 0)
                return rc == 0 ? -1 : rc;
            off += length;
            rc += length;
            len -= length;
        }
        return rc;
    }

    public final int readChar()
    throws IOException
    {
        if (read_offset >= read_length && !readBuffer())
            return -1;
        else
            return read_buffer[read_offset++] & 0xff;
    }

    /**
     * Returns at most what one buffer holds and refills only when it is empty; it never reads from
     * the source directly.
     */
    public final int read(char[] buf, int off, int len)
    throws IOException
    {
        byte[] buffer = read_buffer;
        if (buffer == null)
            return -1;

        int idx = read_offset;
        int max = read_length - idx;
        if (max <= 0)
        {
            if (!readBuffer())
                return -1;
            idx = read_offset;
            max = read_length - idx;
        }
        if (len < max)
        {
            max = len;
        }

        for (int i = 0; i < max ; i++)
        {
            buf[off + i] = (char) (buffer[idx + i] & 0xff);
        }
        read_offset += max;

        return max;
    }

    public int readAll(char[] buf, int off, int len)
    throws IOException
    {
        int rc = 0;
        while (len > 0)
        {
            int length = read(buf, off, len);
            if (length <= 0)
                return rc == 0 ? -1 : rc;
            off += length;
            rc += length;
            len -= length;
        }

        return rc;
    }

    /**
     * Grows buf by len so its array has room, reads into it, then trims the length back to the
     * characters actually read, or to the old length at end of input.
     */
    public int read(CharBuffer buf, int len)
    throws IOException
    {
        int off = buf.length();
        buf.setLength(off + len);

        int rc = read(buf.getValue(), off, len);
        if (rc < 0)
            buf.setLength(off);
        else if (rc < len)
            buf.setLength(off + rc);

        return len;
    }

    public int readAll(CharBuffer buf, int len)
    throws IOException
    {
        int off = buf.length();
        buf.setLength(off + len);

        int rc = readAll(buf.getValue(), off, len);
        if (rc < 0)
            buf.setLength(off);
        else if (rc < len)
            buf.setLength(off + rc);

        return len;
    }

    /**
     * Appends bytes to buf until LF. The LF is dropped, along with a CR just before it, which may
     * be a CR already in buf. Each pass is capped at the space left in buf, and buf is grown when
     * it fills while more input remains. The array and capacity are then fetched again.
     */
    public final boolean readLine(CharBuffer buf)
    throws IOException
    {
        int maxLen = buf.capacity();
        int off = buf.length();
        char[] bufValue = buf.getValue();

        byte[] bytes = read_buffer;

        while (true)
        {
            int max = read_length - read_offset;
            if (max > maxLen - off)
                max = maxLen - off;

            while (max-- > 0)
            {
                int b = bytes[read_offset++] & 0xff;
                if (b == '\n')
                {
                    if (off > 0 && bufValue[off - 1] == '\r')
                        buf.setLength(off - 1);
                    else
                        buf.setLength(off);
                    return true;
                }
                else
                {
                    bufValue[off++] = (char) b;
                }
            }

            if (read_offset < read_length || readBuffer())
            {
                if (off >= maxLen)
                {
                    buf.setLength(off + 1);
                    String str = new String(bufValue);
                    buf = buf.replace(0, str.length(), str);
                    maxLen = buf.capacity();
                    bufValue = buf.getValue();
                }
            }
            else
            {
                buf.setLength(off);
                // At end of input without an LF, true means buf holds any characters, including
                // ones present before the call.
                return off > 0;
            }
        }
    }

    /**
     * Returns null only at end of input with no characters; a last line without LF is still
     * returned.
     */
    public String readLine()
    throws IOException
    {
        CharBuffer lineBuf = new CharBuffer();
        if (readLine(lineBuf))
        {
            return lineBuf.toString();
        }
        else if (lineBuf.length() == 0)
        {
            return null;
        }
        else
        {
            return lineBuf.toString();
        }
    }

    private boolean readBuffer()
    throws IOException
    {
        if (read_buffer == null)
        {
            read_offset = read_length = 0;
            return false;
        }

        read_offset = 0;
        // A -1 from the source leaves read_length negative, which every check treats as an empty
        // window.
        read_length = source.read(read_buffer, 0, read_buffer.length);
        if (read_length > 0)
            return true;
        else
            return false;
    }
    
    /**
     * Set flag to disable the actual stream close.
     * @param disable true to keep close() from closing the source
     */
    public void setDisableClose(boolean disable) {
        this.disableClose = disable;
    }

    public final void close()
    throws IOException
    {
        if (disableClose) return;
        if (source != null)
        {
            // The field is cleared before closing, so a repeat close is a no-op even if this close
            // throws.
            Stream stream = source;
            source = null;

            stream.close();
        }
    }

}
