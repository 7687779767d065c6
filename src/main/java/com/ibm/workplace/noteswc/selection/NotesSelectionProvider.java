package com.ibm.workplace.noteswc.selection;

import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Implementation of ISelectionProvider for Notes views, suitable for 
 * providing to an IWorkbenchPart's setSelectionProvider() method.
 */
public class NotesSelectionProvider implements ISelectionProvider {
	/**
	 * Vector gives synchronized add and remove; contains checks keep each listener registered
	 * once.
	 */
	private List _listeners = new Vector();
	private ISelection _curr = null;
	private IWorkbenchPartSite _partSite;
	
	/**
	 * CTOR
	 */
	public NotesSelectionProvider() {
	}
	
	/**
	 * CTOR
	 * @param partSite		partSite for IWorkbenchPart where selection provider will be used
	 */
	public NotesSelectionProvider(IWorkbenchPartSite partSite) {
		_partSite = partSite;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
	    if(!_listeners.contains(listener)) {
	        _listeners.add(listener);
	    }
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
	 */
	public ISelection getSelection() {
		// If this is for an editor, always return a selection
		if (_partSite instanceof IEditorSite && _curr == null)
			_curr = new StructuredSelection();
	    return _curr;
	}

	/**
	 * Removes the given selection change listener from this selection provider.
	 * Has no effect if the listener is not registered.
	 *
	 * @param listener a selection change listener
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
	    if(_listeners.contains(listener)) {
	        _listeners.remove(listener);
	    }
	}

	/**
	 * Sets the current selection.
	 * 
	 * @param sel	the new current selection
	 */
	public void setSelection(ISelection sel) {
	    // Listeners are always notified, even when sel equals the current selection or is null.
	    _curr = sel;
	    SelectionChangedEvent event = new SelectionChangedEvent(this, sel);
	    
	    // Listeners are copied first so one may add or remove listeners during notification
	    // without disturbing the loop.
	    Object[] listeners = _listeners.toArray();
	    
	    for (int i = 0; i < listeners.length; ++i) {
	        ((ISelectionChangedListener) listeners[i]).selectionChanged(event);
	    }
	}
}
