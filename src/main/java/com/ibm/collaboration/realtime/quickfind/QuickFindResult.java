package com.ibm.collaboration.realtime.quickfind;

/**
 * One answer of a quick find: the object found (a person, a group, a number ...), the text typed,
 * and the lines the drop-down shows for it.
 */
public abstract class QuickFindResult {

	private Object data;
	private String searchString;
	/**
	 * Never null: setResults turns null into an empty array, so callers may loop without a check.
	 */
	private String[] results = new String[0];
	private String serviceName;

	/**
	 * Made without data; setData supplies it later.
	 */
	protected QuickFindResult() {
	}

	protected QuickFindResult(Object data) {
		this.data = data;
	}

	/** The name of the quick-find service that found the result, or null. */
	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	/** The lines shown for the result (the first is its name). */
	public String[] getResults() {
		return results;
	}

	public void setResults(String[] results) {
		// The array is kept as given, not copied.
		this.results = results == null ? new String[0] : results;
	}

	/** What choosing the result does when its widget leaves it to the result; a result of its widget only does nothing. */
	public void performDefaultAction() {
	}
}
