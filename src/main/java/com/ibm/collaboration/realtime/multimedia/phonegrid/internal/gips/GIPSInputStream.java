/*
 * Wraps an InputStream so that reads first serve the given WAV header bytes and only then read
 * from the wrapped stream. setJniRef hands a reference to the channel, storing it in the mic slot
 * or the regular input slot depending on the mic flag.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GIPSInputStream {

    public static final Logger logger = Logger.getLogger(GIPSInputStream.class.getPackage().getName());

    private final InputStream inputStream;

    private final GIPSChannel channel;

    private final boolean mic;

    private final byte[] wavHeader;

    /**
     * The remaining header byte count and the offset of the next header byte; with a null header
     * both stay 0, so every read goes straight to the stream.
     */
    int headerBytesToRead = 0;

    int headerPos = 0;

    public GIPSInputStream(InputStream inputStream, byte[] wavHeader, GIPSChannel channel, boolean mic) {

        this.inputStream = inputStream;
        this.channel = channel;
        this.mic = mic;
        this.wavHeader = wavHeader;

        if (wavHeader != null) {
            headerBytesToRead = wavHeader.length;
        }

    }

    /*
     * Serves the wav header first, then reads from the underlying stream
     */

    public int read(byte[] b, int len) {
        try {
            if (headerBytesToRead > 0) {
                // With a 44-byte header and len 32, the first call copies 32 bytes and returns 32.
                // The second call copies 12 bytes and returns 12, so header and stream bytes never
                // share one call.
                for (int i = 0; i < len; i++) {
                    b[i] = wavHeader[headerPos + i];
                    headerBytesToRead--;
                    if (headerBytesToRead == 0) {
                        return i + 1;
                    }
                }
                // have copied len bytes to b, send back len copied
                headerPos = headerPos + len;
                return len;
            } else {
                return inputStream.read(b, 0, len);
            }
        } catch (Throwable ioe) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            }
        }
        // Any failure is logged and reported as 0 bytes read, not -1.
        return 0;

    }

    public void setJniRef(long ref) {
        if (!mic) {
            channel.setInputStreamRef(ref);
        } else {
            channel.setInputStreamMicRef(ref);
        }
    }

}
