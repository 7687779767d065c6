/*
 * Adapts a NotesView to the NotesUIViewAdapter base by forwarding listeners, closing, busy state,
 * the selection provider and URLs to the wrapped view and its context. The constructor registers
 * the inherited selection and close listeners on the view's selection provider. Selection changes
 * become ViewEntryChangeEvents in createChangeEvent, which reuses the actionable entries while the
 * selected count is unchanged, tracked in lastSelectionCount. getViewData overlays the context's
 * aliases and name on the base data.
 */
package com.ibm.workplace.noteswc.javaui;

import com.ibm.csi.types.DocumentSummary;
import com.ibm.notes.java.api.data.NotesViewData;
import com.ibm.notes.java.ui.adapters.NotesUIViewAdapter;
import com.ibm.notes.java.ui.events.ViewEntryChangeEvent;
import com.ibm.notes.java.ui.internal.views.ViewEntryCollectionData;
import com.ibm.notes.java.ui.internal.views.ViewIPCRequestType;
import com.ibm.notes.java.ui.views.NotesUIViewColumn;
import com.ibm.notes.java.ui.views.NotesUIViewEntryCollection;
import com.ibm.workplace.noteswc.NotesViewContext;
import com.ibm.workplace.noteswc.javaui.views.NotesPluginViewEntryCollection;
import com.ibm.workplace.noteswc.views.NotesView;

import java.util.LinkedList;
import java.util.List;

import lotus.domino.NotesException;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Listener;

public class NotesPluginUIView extends NotesUIViewAdapter {

	private NotesView view;
	/**
	 * The selected-entry count seen at the previous createChangeEvent call; it starts at 0.
	 */
	private int lastSelectionCount;
	
	public NotesPluginUIView(NotesView view) {
		super(view);
		this.view = view;
		
		// Registration goes through getSelectionProvider, so the view must already supply its
		// selection provider at construction.
		addDeferredSelectionListener(selectionListener);
		addCloseListener(closeListener);
	}

	protected void addFolderChangeListener(Listener listener) {
		view.addChangeListener(listener);
	}
	
	/**
	 * The command object is the view's native parent handle, boxed as an Integer.
	 */
	protected Object getCommand() {
		int handle = view.getNativeParent();
		return (Integer) handle;
	}

	public void close() {
		view.closeSelf();
	}

	public ISelectionProvider getSelectionProvider() {
		return view.getNotesUIViewEntrySelectionProvider();
	}

	/**
	 * Returns null for objects that are not DocumentSummary, for category rows, and for null or
	 * empty URLs.
	 */
	protected String getDocumentUrl(Object obj) {
		if (obj instanceof DocumentSummary) {
			DocumentSummary doc = (DocumentSummary)obj;
			
			if (doc.isCategory())
				return null;
			
			String url = doc.getUrl();
			if (url != null && url.length() > 0)
				return url;
		}
		
		return null;
	}
	
	/**
	 * Prefers the context's search URL for argument 1 and falls back to the plain context URL. It
	 * returns null when the view has no context.
	 */
	public String getUrl() {
		NotesViewContext context = view.getContext();
		if (context == null)
			return null;
		
		String viewUrl = context.getSearchUrl(1);
		if (viewUrl != null)
			return viewUrl;
		
		return context.getUrl();
	}
	

	protected void removeFolderChangeListener(Listener listener) {
		view.removeChangeListener(listener);
	}

	

	/**
	 * A null column list is replaced by a new empty list, so callers can always iterate.
	 */
	public List<NotesUIViewColumn> getColumns() {
		List<NotesUIViewColumn> columns = view.getContext().getColumns();
		if (columns == null)
			columns = new LinkedList<NotesUIViewColumn>();
		
		return columns;
	}
	
	/**
	 * The preview pane is always reported hidden, and showPreviewPane ignores requests.
	 */
	public boolean isPreviewPaneVisible() {
		return false;
	}
	
	public void showPreviewPane(boolean show) {
	}
	
	/**
	 * Only SELECTED_ENTRIES and ACTIONABLE_ENTRIES produce data; any other request type returns
	 * null. The data carries the view's first actionable entry, the actionable count and the
	 * native parent as window handle.
	 */
	protected ViewEntryCollectionData createCollectionData(IStructuredSelection selection, ViewIPCRequestType requestType) {
		ViewEntryCollectionData collectionData = null;
		
		if (requestType == ViewIPCRequestType.SELECTED_ENTRIES || requestType == ViewIPCRequestType.ACTIONABLE_ENTRIES) {
			collectionData = new ViewEntryCollectionData(selection, view.getFirstActionableEntry(), view.getActionableEntriesCount(), requestType, true, this);
			
			if (collectionData != null)
				collectionData.setHwnd(view.getNativeParent());
		}
		
		return collectionData;
	}
	

	protected ViewEntryChangeEvent createChangeEvent(ISelection selection,
			ViewIPCRequestType requestType) {
		ViewEntryChangeEvent e = null;
		if (selection instanceof IStructuredSelection) {
			// For example, a previous count of 3 and a current count of 3 reuse
			// getActionableEntries, while 2 then 5 builds a new collection from the selection. The
			// one same-count exception is 0 then 0 with exactly one actionable entry, which also
			// builds a new collection.
			NotesUIViewEntryCollection collection;
			
			// Selection count unchanged: reuse the actionable entries instead of building a new collection
			if (lastSelectionCount == view.getSelectedEntriesCount() && (view.getSelectedEntriesCount() != 0 || view.getActionableEntriesCount() != 1)) {
				collection = getActionableEntries();
				
			}
			else {
				IStructuredSelection ss = (IStructuredSelection) selection;
				ViewEntryCollectionData collectionData = createCollectionData(ss, requestType);
				collectionData.setHwnd(view.getNativeParent());
				collection = createNotesUIViewEntryCollection(collectionData);
			}

			// Updated after the choice, so the next event compares against this one.
			lastSelectionCount = view.getSelectedEntriesCount();
			
			e = new ViewEntryChangeEvent(collection);
		}
		
		return e;
	}
	
	public void setBusyState(boolean busy) {
		view.showBusy(busy);
	}
	
	/**
	 * Aliases and name from the context replace the base values only when each is non-null. A
	 * NotesException is printed and the data is returned as far as it was filled.
	 */
	public NotesViewData getViewData()
	{
		NotesViewData data = super.getViewData();
		
		try {
			if (data != null) {
				NotesViewContext context = view.getContext();
				
				if (context != null) {
					java.util.List<String> aliases = context.getAlias();
					if (aliases != null)
						data.setAliases(aliases);
					
					String name = context.getViewName();
					if (name != null)
						data.setName(name);
				}
			}
		} catch (NotesException e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	protected void addDeferredSelectionListener(ISelectionChangedListener listener) {
		getSelectionProvider().addSelectionChangedListener(listener);
	}
	
	protected void removeDeferredSelectionListener(ISelectionChangedListener listener) {
		getSelectionProvider().removeSelectionChangedListener(listener);
	}
	
	/**
	 * The entry collection is tied to the view's current context.
	 */
	protected NotesUIViewEntryCollection createNotesUIViewEntryCollection(ViewEntryCollectionData data) {
		return new NotesPluginViewEntryCollection(data, view.getContext());
	}
	
}
