/*
 * A BufferedInputStream whose buffer size is chosen by the caller.
 */
package com.ibm.commons.util.io;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A buffered input stream.
 */
public class FastBufferedInputStream extends BufferedInputStream {

    public FastBufferedInputStream(InputStream in, int size) {
        super(in, size);
    }
}
