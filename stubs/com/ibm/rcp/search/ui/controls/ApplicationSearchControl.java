/* Stand-in for the client platform's search framework (outside code that cannot be had): called members only. */
package com.ibm.rcp.search.ui.controls;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import com.ibm.rcp.search.engines.data.SearchQuery;

/** The search field an application puts in the search bar; a search is handed to its listeners. */
public class ApplicationSearchControl extends Composite {
	private final List<Consumer<SearchQuery>> listeners = new CopyOnWriteArrayList<Consumer<SearchQuery>>();

	public ApplicationSearchControl(Composite parent, int style) {
		super(parent, style);
	}

	public void addSearchListener(Consumer<SearchQuery> l) {
		listeners.add(l);
	}

	protected void notifyListeners(SearchQuery query) {
		for (Consumer<SearchQuery> l : listeners)
			l.accept(query);
	}
}
