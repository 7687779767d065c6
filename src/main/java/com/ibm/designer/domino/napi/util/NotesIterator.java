package com.ibm.designer.domino.napi.util;

import java.util.Iterator;

/** Walks the entries read from a collection. */
public class NotesIterator {
	private final Iterator<?> it;

	public NotesIterator(Iterator<?> it) {
		this.it = it;
	}

	public boolean hasNext() {
		return it.hasNext();
	}

	public Object next() {
		// Elements come back as plain Objects, and the caller casts them.
		return it.next();
	}

	public void recycle() {
	}
}
