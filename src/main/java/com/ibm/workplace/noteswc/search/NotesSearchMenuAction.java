/*
 * Runs a Notes menu command whose numeric id arrives through setData, in place of a search. The
 * query is ignored, and no result page, locations or sort options are produced.
 */
package com.ibm.workplace.noteswc.search;

import com.ibm.rcp.search.engines.SearchEngineDelegate;
import com.ibm.rcp.search.engines.data.SearchLocation;
import com.ibm.rcp.search.engines.data.SearchQuery;
import com.ibm.rcp.search.engines.data.SearchSortOption;
import com.ibm.rcp.search.engines.results.SearchResultPage;
import com.ibm.workplace.noteswc.menus.NotesMenus;

public class NotesSearchMenuAction implements SearchEngineDelegate {

	int id = 0;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.search.engines.SearchEngineDelegate#search(com.ibm.rcp.search.engines.data.SearchQuery)
	 */
	public SearchResultPage search(SearchQuery query) {
		// An id of 0 or less means setData got no usable number, so nothing runs; any Error thrown
		// by the command is swallowed.
		if (this.id > 0) {
			try {
				NotesMenus.executeMenuCommand(this.id);
			} catch (java.lang.Error e) {
				/* This should not occur */
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.search.engines.SearchEngineDelegate#setData(java.lang.String)
	 */
	public void setData(String data) {
		// Null or non-numeric data makes parseInt throw NumberFormatException, which resets the id
		// to 0 and disables search.
		try {
			this.id = Integer.parseInt(data);
		} catch (NumberFormatException e) {
			this.id = 0;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.search.engines.SearchEngineDelegate#getLocations()
	 */
	public SearchLocation[] getLocations() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.search.engines.SearchEngineDelegate#getSortOptions()
	 */
	public SearchSortOption[] getSortOptions() {
		return null;
	}
}
