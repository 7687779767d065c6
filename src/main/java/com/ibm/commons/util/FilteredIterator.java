/*
 * Wraps an iterator and yields only the elements that the subclass's accept passes. hasNext looks
 * ahead to the next accepted element and keeps it, so that next can return it.
 */
package com.ibm.commons.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The elements of an iterator that the subclass accepts.
 */
public abstract class FilteredIterator implements Iterator<Object> {

    private final Iterator<?> it;
    private Object next;
    /**
     * True while the next field holds an accepted element not yet returned, so repeated hasNext
     * calls skip nothing.
     */
    private boolean hasNext;

    public FilteredIterator(Iterator<?> it) {
        this.it = it;
    }

    protected abstract boolean accept(Object object);

    public boolean hasNext() {
        while (!hasNext && it.hasNext()) {
            Object o = it.next();
            if (accept(o)) {
                next = o;
                hasNext = true;
            }
        }
        return hasNext;
    }

    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Clearing the flag makes the following hasNext pull from the wrapped iterator again.
        hasNext = false;
        return next;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
