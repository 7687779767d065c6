/* Stand-in for the client platform's search framework (outside code that cannot be had): called members only. */
package com.ibm.rcp.search.engines.data;

import java.util.HashMap;
import java.util.Map;

/** A search: its text and named properties (scope, options). */
public class SearchQuery {
	private static int lastId;
	private final String text;
	private final Map<String, String> properties = new HashMap<String, String>();
	private final String queryID;

	public SearchQuery(String text) {
		this.text = text;
		synchronized (SearchQuery.class) {
			queryID = "query" + (++lastId);
		}
	}

	public String getText() {
		return text;
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public String getQueryID() {
		return queryID;
	}
}
