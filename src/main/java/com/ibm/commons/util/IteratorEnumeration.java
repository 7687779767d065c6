/*
 * Adapts an iterator to Enumeration by forwarding each call, consuming the iterator as it goes.
 */
package com.ibm.commons.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An iterator seen as an enumeration.
 */
public class IteratorEnumeration<T> implements Enumeration<T> {

    private final Iterator<T> it;

    public IteratorEnumeration(Iterator<T> it) {
        this.it = it;
    }

    public boolean hasMoreElements() {
        return it.hasNext();
    }

    /**
     * Throws whatever the iterator's next throws when it is exhausted.
     */
    public T nextElement() {
        return it.next();
    }
}
