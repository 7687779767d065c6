/* Stand-in for the page-designer property-sheet framework (outside code): called members only. */
package com.ibm.etools.attrview;

import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.ui.IWorkbenchPart;

/** An editor context of a workbench part; subclasses give the selection and fire changes. */
public abstract class AbstractEditorContextProvider implements AVEditorContextProvider {

	private final IWorkbenchPart part;
	private final CopyOnWriteArrayList<AVEditorContextChangeListener> listeners = new CopyOnWriteArrayList<AVEditorContextChangeListener>();

	protected AbstractEditorContextProvider(IWorkbenchPart part) {
		this.part = part;
	}

	public IWorkbenchPart getWorkbenchPart() {
		return part;
	}

	public void addContextChangeListener(AVEditorContextChangeListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeContextChangeListener(AVEditorContextChangeListener listener) {
		listeners.remove(listener);
	}

	protected void fireContextChanged(Object source) {
		AVEditorContextChangedEvent e = new AVEditorContextChangedEvent(source);
		for (AVEditorContextChangeListener l : listeners) {
			l.contextChanged(e);
		}
	}
}
