/*
 * Receives Notes IPC events about the search bar and search view, parses their XML into
 * SearchBarResponse objects and routes them by container. Search-bar messages are run on the UI
 * thread by the NotesSearchBarControl registered for their window handle, or are queued per handle
 * until SearchBar registers and drains them through popMessage. Search-view messages change the
 * matching NotesView directly.
 */
package com.ibm.workplace.noteswc.search;

import com.ibm.rcp.search.engines.data.SearchQuery;
import com.ibm.rcp.search.ui.history.SearchHistory;
import com.ibm.rcp.search.ui.history.SearchHistoryEntry;
import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.views.NotesView;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.progress.UIJob;

public class SearchBarHandler implements IpcListener {

	/**
	 * Native handle (as Integer) to a LinkedList of pending messages. putMessage adds at the front
	 * and popMessage takes from the back, so each list is first-in, first-out.
	 */
	private static final Hashtable _table = new Hashtable();

	protected static void putMessage(SearchBarResponse message) {
		if (message == null) {
			return;
		}

		// Messages with handle 0 are not stored.
		int hwnd = message.gethwndNative();
		if (hwnd != 0) {
			Integer key = new Integer(hwnd);
			LinkedList queue = (LinkedList) SearchBarHandler._table.get(key);
			if (queue == null) {
				queue = new LinkedList();
				SearchBarHandler._table.put(key, queue);
			}
			queue.addFirst(message);
		}
	}

	/**
	 * Null for an unknown handle or an empty queue; an emptied list stays in the table until
	 * clearMessages.
	 */
	protected static SearchBarResponse popMessage(int hwnd) {
		SearchBarResponse result = null;
		Integer key = new Integer(hwnd);
		LinkedList queue = (LinkedList) SearchBarHandler._table.get(key);
		if (queue != null && !queue.isEmpty()) {
			result = (SearchBarResponse) queue.removeLast();
		}
		return result;
	}

	protected static void clearMessages(int hwnd) {
		Integer key = new Integer(hwnd);
		SearchBarHandler._table.remove(key);
	}

	/**
	 * A message for a control that is not yet registered waits in the queue. Otherwise runCommand
	 * is scheduled as a UI job, because it changes SWT widgets.
	 */
	private void handleSearchBarResponse(SearchBarResponse res) {
		final NotesSearchBarControl control = NotesSearchBarControl.getBar(res.gethwndNative());

		if (control == null) {
			SearchBarHandler.this.putMessage(res);
			return;
		}

		UIJob action = new UIJob(NotesWcLogger.getResourceString("str.notes.searchbar.render")) { //$NON-NLS-1$

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.core.runtime .IProgressMonitor)
			 */
			public IStatus runInUIThread(IProgressMonitor monitor) {
				control.runCommand(res);
				return Status.OK_STATUS;
			}
		};
		action.setSystem(true);
		action.schedule();
	}

	private void handleSearchViewResponse(SearchBarResponse res) {
		NotesView view = NotesView.getNotesView(res.gethwndNative());
		if (view != null) {
			switch (res.getCommand()) {
			case 1:
				view.setIsSearchBarVisible(true);
				break;
			case 2:
				view.setIsSearchBarVisible(false);
				break;
			case 4:
				// Add the searchbox search into 'all search' for a drop down search
				IAction action = NotesView.getSearchAction(1, view.getContext());
				if (action != null) {
					if (action.getId() != null) {

						String textSearch = res.getText().trim();
						SearchQuery query = new SearchQuery(textSearch);

						String url = CurrentSearchAction.getURL(view.getContext().getSearchUrl(1), NotesSearchAction.TYPE_VIEW, query, true);
						if (url != null) {
							query.setProperty("notesquery", url);
							SearchHistory.getInstance().add(new SearchHistoryEntry(query, action.getId(), action, "com.ibm.notes.search.bar"));
						}
					}
				}
				break;
			default:
				int height = res.getHeight();
				if (height > 0) {
					view.setIsSearchBarVisible(true);
				} else {
					view.setIsSearchBarVisible(false);
				}
				break;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.workplace.notes.ipc.listener.IpcListener#handleEvent(com.ibm.workplace.notes .ipc.listener.IpcEvent)
	 */
	public void handleEvent(IpcEvent event) {

		Object data = event.data;

		// Only events of type 16 with a byte-array payload are handled.
		if (event.type != 16) {
			return;
		}

		if (data instanceof byte[]) {
			byte[] xmlMsg = (byte[]) data;

			try {
				SearchBarResponse res = new SearchBarResponse(new ByteArrayInputStream(xmlMsg));
				res.Parse();

				// Check the hwnd and process the command
				if (res.gethwndNative() != 0) {
					int container = res.getContainer();
					if (container == 2) {
						// Connection to the search view
						this.handleSearchViewResponse(res);
					} else if (container == 1) {
						// Connection to the search bar
						this.handleSearchBarResponse(res);
					}
				}
			} catch (ParserException pe) {
				// A malformed message is dropped and logged only at FINEST.
				if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
					NotesWcLogger.get().finest("ParserException for XML of NOTES_SEARCH_BAR" + pe.getMessage());
				}
			}
		}
	}
}
