/*
 * A BufferedOutputStream whose buffer size is chosen by the caller.
 */
package com.ibm.commons.util.io;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * A buffered output stream.
 */
public class FastBufferedOutputStream extends BufferedOutputStream {

    public FastBufferedOutputStream(OutputStream out, int size) {
        super(out, size);
    }
}
