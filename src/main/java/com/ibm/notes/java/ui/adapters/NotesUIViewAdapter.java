package com.ibm.notes.java.ui.adapters;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchPart;

import com.ibm.notes.java.api.data.NotesViewData;
import com.ibm.notes.java.ui.internal.views.ViewEntryCollectionData;
import com.ibm.notes.java.ui.internal.views.ViewIPCRequestType;
import com.ibm.notes.java.ui.views.NotesUIView;
import com.ibm.notes.java.ui.views.NotesUIViewEntryCollection;

/**
 * Base of the adapters that show a view part through the Java UI view API: a subclass says how
 * to read entries from its view; close listeners hear when the view goes away.
 */
public abstract class NotesUIViewAdapter implements NotesUIView {

	private final IWorkbenchPart part;
	/**
	 * Copy-on-write, so delivery needs no lock and a listener may add listeners while a close is
	 * being delivered.
	 */
	private final List<Listener> closeListeners = new CopyOnWriteArrayList<Listener>();
	/**
	 * Starts as EMPTY, so getActionableEntries never sees null before any selection arrives.
	 */
	private IStructuredSelection selection = StructuredSelection.EMPTY;

	/** Keeps the view's last selection. */
	protected final ISelectionChangedListener selectionListener = e -> {
		// Selections that are not structured are ignored, and the last structured one stays.
		if (e.getSelection() instanceof IStructuredSelection)
			selection = (IStructuredSelection) e.getSelection();
	};

	/** Tells the close listeners that the view went away. */
	protected final Listener closeListener = e -> {
		for (Listener l : closeListeners)
			l.handleEvent(e);
	};

	public NotesUIViewAdapter(IWorkbenchPart part) {
		this.part = part;
	}

	public IWorkbenchPart getPart() {
		return part;
	}

	/** A listener to hear when the view closes; the adapter's own closeListener is not kept. */
	public void addCloseListener(Listener l) {
		// Keeping closeListener would make it call itself on every close. Other listeners added
		// twice hear each close twice.
		if (l != closeListener)
			closeListeners.add(l);
	}

	protected abstract void addDeferredSelectionListener(ISelectionChangedListener listener);

	protected abstract ViewEntryCollectionData createCollectionData(IStructuredSelection selection, ViewIPCRequestType requestType);

	protected abstract NotesUIViewEntryCollection createNotesUIViewEntryCollection(ViewEntryCollectionData data);

	/** The entries the view's actions would act on. */
	protected NotesUIViewEntryCollection getActionableEntries() {
		// Acts on the last selection selectionListener saw, or EMPTY if none.
		return createNotesUIViewEntryCollection(createCollectionData(selection, ViewIPCRequestType.ACTIONABLE_ENTRIES));
	}

	public NotesViewData getViewData() {
		return null;
	}
}
