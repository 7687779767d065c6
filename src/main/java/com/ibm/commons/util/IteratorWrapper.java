package com.ibm.commons.util;

import java.util.Iterator;

/**
 * The elements of an iterator, each changed by the subclass.
 */
public abstract class IteratorWrapper implements Iterator<Object> {

    private final Iterator<?> it;

    public IteratorWrapper(Iterator<?> it) {
        this.it = it;
    }

    protected abstract Object wrap(Object object);

    public boolean hasNext() {
        return it.hasNext();
    }

    public Object next() {
        return wrap(it.next());
    }

    public void remove() {
        // Removes from the source the element last read, where the source allows removal.
        it.remove();
    }
}
