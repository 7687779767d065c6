/*
 * Forwards each write of len bytes from the buffer to the wrapped OutputStream and returns len, or
 * -1 if the write throws. setJniRef stores a reference on the channel as its output stream
 * reference.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GIPSOutputStream {

    public static final Logger logger = Logger.getLogger(GIPSOutputStream.class.getPackage().getName());

    private final OutputStream outputStream;

    private final GIPSChannel channel;

    public GIPSOutputStream(OutputStream os, GIPSChannel channel) {
        this.outputStream = os;
        this.channel = channel;
    }

    public int write(byte[] b, int len) {
        int returnValue = len;
        try {
            // A zero or negative len skips the write and still returns len unchanged.
            if (len > 0) {
                outputStream.write(b, 0, len);
            }
        } catch (Exception ioe) {
            returnValue = -1;
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            }
        }

        return returnValue;
    }

    public void setJniRef(long ref) {
        this.channel.setOutputStreamRef(ref);
    }

}
