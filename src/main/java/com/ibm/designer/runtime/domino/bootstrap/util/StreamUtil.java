package com.ibm.designer.runtime.domino.bootstrap.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers of the bootstrap (which cannot use the runtime's libraries).
 */
public class StreamUtil {

    /** Copies the input to its end into the output; returns the number of bytes copied. */
    public static long copyStream(InputStream is, OutputStream os) throws IOException {
        // Copies in 8 KB chunks. Neither stream is closed; the caller owns both.
        byte[] buffer = new byte[8192];
        // A long, so a total past 2 GB is still counted right.
        long total = 0;
        for (int n; (n = is.read(buffer)) > 0;) {
            os.write(buffer, 0, n);
            total += n;
        }
        return total;
    }
}
