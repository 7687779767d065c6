/*
 * Lets the search framework open a Notes view for a query instead of returning results. setData
 * stores a base Notes URL. search builds a view-search URL from it through
 * CurrentSearchAction.getURL and hands it to CurrentSearchAction.createNotesView from a UI job.
 * The static getURL builds such URLs locally, first cutting the base down to server and database
 * through getDatabaseURL for database searches.
 */
package com.ibm.workplace.noteswc.search;

import com.ibm.rcp.search.engines.SearchEngineDelegate;
import com.ibm.rcp.search.engines.data.SearchLocation;
import com.ibm.rcp.search.engines.data.SearchQuery;
import com.ibm.rcp.search.engines.data.SearchSortOption;
import com.ibm.rcp.search.engines.results.SearchResultPage;
import com.ibm.rcp.search.ui.UISearchRegistry;
import com.ibm.workplace.noteswc.NotesViewContext;
import com.ibm.workplace.noteswc.NotesWcLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

public class NotesSearchAction implements SearchEngineDelegate {

	private static final String NOTES_VIEW_ID = "com.ibm.workplace.noteswc.views.NotesView";

	private static Logger s_logger = NotesWcLogger.get();

	public static final String TYPE_DATABASE = "SearchDatabase";

	public static final String TYPE_VIEW = "SearchView";

	private String secondaryId;

	/**
	 * Base Notes URL supplied by setData; search does nothing while it is null.
	 */
	String url;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.search.engines.SearchEngineDelegate#search(com.ibm.rcp.search.engines.data.SearchQuery)
	 */
	public SearchResultPage search(SearchQuery query) {

		// Returns null in every case. Any view is created later on the UI thread, after this call
		// returns, and only when a URL could be built.
		if (this.url != null) {
			String gotoURL = CurrentSearchAction.getURL(this.url, NotesSearchAction.TYPE_VIEW, query, true);
			final NotesViewContext context = new NotesViewContext(gotoURL, null);
			if (gotoURL != null) {
				UIJob job = new UIJob(NotesWcLogger.getResourceString("str.notes.searchaction.search")) { //$NON-NLS-1$

					/*
					 * (non-Javadoc)
					 * 
					 * @see org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.core.runtime.IProgressMonitor)
					 */
					public IStatus runInUIThread(IProgressMonitor monitor) {
						CurrentSearchAction.createNotesView(context, true, UISearchRegistry.getInstance().getAction(this.getClass().getName()));
						return Status.OK_STATUS;
					}
				};

				// A system job is not shown in the progress UI; scheduling it queues the view
				// creation for the UI thread.
				job.setSystem(true);
				job.schedule();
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
		this.url = data;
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

	public static String getURL(String url, String type, SearchQuery query) {
		if (url == null) {
			return null;
		}

		// For a database search, strip everything but the db
		String result = url;
		if (type.equalsIgnoreCase(NotesSearchAction.TYPE_DATABASE)) {
			result = NotesSearchAction.getDatabaseURL(result);
		}

		if (result == null) {
			return null;
		}
		if (result.trim().length() == 0) {
			return null;
		}

		// Trim off trailing slash
		result = result.trim().toLowerCase();
		int len = result.length();
		if (len > 0 && result.endsWith("/")) {
			--len;
			result = result.substring(0, len);
		}

		// Add protocol
		if (len > 0 && !result.startsWith("notes://")) {
			len += 8;
			result = "notes://" + result;
		}

		// Add query
		String search = query.getText().trim();
		if (search.length() > 0) {
			result = result + "?SearchView&sbcontrol=1&query=";
			try {
				search = URLEncoder.encode(search, "UTF-8");
				// URLEncoder writes spaces as '+', so they become %20 here; a literal '+' was
				// already encoded as %2B and is left alone.
				search = search.replaceAll("\\+", "%20");
			} catch (UnsupportedEncodingException e) {
				// Log this? Shouldn't happen
			}
		}
		result += search;

		return result;
	}

	private static String getDatabaseURL(String url) {
		if (url == null) {
			return null;
		}
		if (url.trim().length() == 0) {
			return null;
		}
		String lower = url.toLowerCase();

		// Skip the protocol and the host
		int i = lower.indexOf("notes://");
		i += "notes://".length() - 1;
		if (i < 0) {
			return null;
		}
		i = lower.indexOf('/', i + 1);
		if (i < 0) {
			return null;
		}
		i = lower.indexOf('/', i + 1);
		if (i < 0) {
			return url;
		}

		return url.substring(0, i);
	}
}
