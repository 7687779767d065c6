/* Stand-in for the client platform's search framework (outside code that cannot be had): called members only. */
package com.ibm.rcp.search.ui.history;

import org.eclipse.jface.action.IAction;

import com.ibm.rcp.search.engines.data.SearchQuery;

/** A past search: the query, the id and action of the engine that ran it, and where. */
public class SearchHistoryEntry {
	private final SearchQuery query;
	private final String id;
	private final IAction action;
	private final String container;

	public SearchHistoryEntry(SearchQuery query, String id, IAction action, String container) {
		this.query = query;
		this.id = id;
		this.action = action;
		this.container = container;
	}

	public SearchQuery getQuery() {
		return query;
	}

	public String getId() {
		return id;
	}

	public IAction getAction() {
		return action;
	}

	public String getContainer() {
		return container;
	}

	public String getText() {
		return query.getText();
	}
}
