/*
 * Enumerates nothing: hasMoreElements is always false.
 */
package com.ibm.designer.runtime.domino.bootstrap.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration of nothing.
 */
public class EmptyEnumeration implements Enumeration {

    public boolean hasMoreElements() {
        return false;
    }

    public Object nextElement() {
        // Throws on every call, as Enumeration requires once no elements remain.
        throw new NoSuchElementException();
    }
}
