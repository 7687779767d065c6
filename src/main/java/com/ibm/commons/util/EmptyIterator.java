/*
 * An iterator that never returns anything, shared as one instance whatever the element type.
 */
package com.ibm.commons.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator with no elements.
 */
public class EmptyIterator<T> implements Iterator<T> {

    /**
     * One instance is enough because it holds no state, and the cast in getInstance yields no
     * wrongly typed element since next never returns one.
     */
    private static final EmptyIterator<Object> instance = new EmptyIterator<Object>();

    @SuppressWarnings("unchecked")
    public static <T> EmptyIterator<T> getInstance() {
        return (EmptyIterator<T>) instance;
    }

    public boolean hasNext() {
        return false;
    }

    public T next() {
        throw new NoSuchElementException();
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
