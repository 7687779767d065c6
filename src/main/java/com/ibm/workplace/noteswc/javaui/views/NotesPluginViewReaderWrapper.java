/*
 * Turns the parsed list of view entries into an ordered set and fills gaps in each entry's view
 * data from the NotesViewContext given at construction.
 */
package com.ibm.workplace.noteswc.javaui.views;

import com.ibm.notes.java.api.data.NotesViewData;
import com.ibm.notes.java.ui.internal.views.ViewReaderWrapper;
import com.ibm.notes.java.ui.views.NotesUICategoryEntry;
import com.ibm.notes.java.ui.views.NotesUIViewEntry;
import com.ibm.workplace.noteswc.NotesViewContext;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lotus.domino.NotesException;

public class NotesPluginViewReaderWrapper extends ViewReaderWrapper {
	private NotesViewContext context;
	
	public NotesPluginViewReaderWrapper(InputStream sourceDataStream, NotesViewContext context)
		throws ClassNotFoundException {
	
		super(sourceDataStream);
		this.context = context;
	}
	
	
	@Override
	protected Set<NotesUIViewEntry> listToSet(List entries) {

		// A LinkedHashSet keeps the list's order and drops any entry equal to one already added.
		Set<NotesUIViewEntry> tempSet = new LinkedHashSet<NotesUIViewEntry>();
		Iterator iter = entries.iterator();
		Object obj;
		NotesUIViewEntry entry;
		NotesViewData viewData;
		while(iter.hasNext()) {
			obj = iter.next();
			// Objects that are not a NotesUIViewEntry are left out of the result.
			if(obj instanceof NotesUIViewEntry) {
				entry = (NotesUIViewEntry) obj;
				
				viewData = entry.getViewData();
				try {
					if (viewData != null) {
						if (viewData.getName() == null) {
							viewData.setName(context.getName());
						}
						// An existing name and non-empty aliases are kept; only a null name or a
						// null or empty alias list is filled from the context.
						if (viewData.getAliases() == null || viewData.getAliases().size() == 0) {
							viewData.setAliases(context.getAlias());
						}
					} else if (entry instanceof NotesUICategoryEntry) {
						// Add in an entry w/ the correct viewdata
					String url = context.getSearchUrl(1);
					if (url == null)
						url = context.getUrl();
					
					if (url != null) {
						entry = new NotesUICategorySummary((NotesUICategoryEntry) entry, url);
						entry.getViewData().setAliases(context.getAlias());
						entry.getViewData().setName(context.getName());
					}
				}
				} catch (NotesException e) {
					// The exception is printed, and the entry, possibly only partly filled, is
					// still added below.
					e.printStackTrace();
				}
				tempSet.add(entry);
			}
		}
		
		return tempSet;
	}
}
