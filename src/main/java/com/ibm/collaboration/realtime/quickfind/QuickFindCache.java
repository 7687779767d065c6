package com.ibm.collaboration.realtime.quickfind;

/**
 * A source of quick-find results that a plug-in contributes (extension point
 * {@code com.ibm.collaboration.realtime.quickfind.providers}).
 */
public interface QuickFindCache {

	/**
	 * Gets the search text as typed, untrimmed; a null answer counts as no results.
	 */
	QuickFindResult[] search(String searchString);

	String getName();
}
