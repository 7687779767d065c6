/* Stand-in for the client platform's search framework (outside code that cannot be had): called members only. */
package com.ibm.rcp.search.ui.history;

import java.util.ArrayList;
import java.util.List;

/** The searches run in this session, newest first. */
public class SearchHistory {
	private static final SearchHistory INSTANCE = new SearchHistory();
	private final List<SearchHistoryEntry> entries = new ArrayList<SearchHistoryEntry>();

	public static SearchHistory getInstance() {
		return INSTANCE;
	}

	public synchronized void add(SearchHistoryEntry e) {
		entries.add(0, e);
	}

	public synchronized void removeEntry(SearchHistoryEntry e) {
		entries.remove(e);
	}

	/** At most max entries, newest first. */
	public synchronized SearchHistoryEntry[] getList(int max) {
		List<SearchHistoryEntry> l = entries.subList(0, Math.min(max, entries.size()));
		return l.toArray(new SearchHistoryEntry[l.size()]);
	}
}
