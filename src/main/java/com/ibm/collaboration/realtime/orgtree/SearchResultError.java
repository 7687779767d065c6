package com.ibm.collaboration.realtime.orgtree;

/**
 * An LDAP search result that could not be turned into an {@link OrgNode}: its DN and the reason.
 */
public class SearchResultError {
	/**
	 * Both values are set once; there are no setters.
	 */
	private final String searchResultDn;
	private final String errorMessage;

	public SearchResultError(String searchResultDn, String errorMessage) {
		this.searchResultDn = searchResultDn;
		this.errorMessage = errorMessage;
	}

	public String getSearchResultDn() {
		return searchResultDn;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
