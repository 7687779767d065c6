package com.ibm.designer.domino.napi;

import com.ibm.designer.domino.napi.util.NotesIterator;

import java.util.List;

/** A collection (view index) of a database, read entry by entry. */
public class NotesCollection {
	private final List<NotesCollectionEntry> entries;

	NotesCollection(List<NotesCollectionEntry> entries) {
		this.entries = entries;
	}

	/** The entries after the first skip ones, in collection order (navigator and return mask as the engine takes them). */
	public NotesIterator readEntries(int navigator, int skip, int returnMask) throws NotesAPIException {
		// Clamping skip to the size makes a skip past the end give an empty walk rather than an
		// error. The iterator runs over a view of the kept list.
		return new NotesIterator(entries.subList(Math.min(skip, entries.size()), entries.size()).iterator());
	}

	public void recycle() throws NotesAPIException {
	}
}
