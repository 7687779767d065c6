package com.ibm.commons.util.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers: quiet close, copy and buffer filling.
 */
public class StreamUtil {

    /** Closes the stream, ignoring null and any error raised while closing. */
    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing more can be done with a stream that fails to close
            }
        }
    }

    /** Copies the whole input to the output, and returns the number of bytes copied. */
    public static long copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        // The loop ends when read returns -1 at the end of the input.
        while ((n = is.read(buffer)) > 0) {
            os.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    /** Reads until the buffer is full or the stream ends; returns the number of bytes read. */
    public static int fillBuffer(byte[] buffer, InputStream is) throws IOException {
        int len = 0;
        while (len < buffer.length) {
            // read may give fewer bytes than asked, so the loop asks again for the rest.
            int n = is.read(buffer, len, buffer.length - len);
            if (n < 0) {
                break;
            }
            len += n;
        }
        // Less than buffer.length only when the stream ended first.
        return len;
    }
}
