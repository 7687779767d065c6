/*
 * Builds selections and a selection provider for the live-name menus. Each person is wrapped so
 * that it serves as both the person and the live name, and the provider passes each new selection
 * to its listeners.
 */
package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rcp.realtime.livenames.LiveName;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/** Live-name selections of persons, for the name menus. */
public class LiveNameUtil {

	private LiveNameUtil() {
	}

	/** A selection of the persons (null entries skipped) as live-name selections. */
	public static IStructuredSelection getStructuredSelection(Person[] persons, String context) {
		List<PersonSelection> sel = new ArrayList<PersonSelection>();
		// The persons array must not be null. Null entries are left out, so three persons with one
		// null give a selection of two.
		for (final Person p : persons) {
			if (p != null) {
				sel.add(new PersonSelection() {
					public Person getPerson() {
						return p;
					}

					public LiveName getLiveName() {
						return p;
					}

					@SuppressWarnings("rawtypes")
					public Object getAdapter(Class adapter) {
						// Returns the person only for a type the person is an instance of; any
						// other adapter type gives null.
						return adapter.isInstance(p) ? p : null;
					}
				});
			}
		}
		return new StructuredSelection(sel);
	}

	/** A selection provider whose selection is set by its owner and told to its listeners. */
	public static ISelectionProvider getSelectionProvider() {
		return new ISelectionProvider() {
			private ISelection selection = StructuredSelection.EMPTY;
			private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<ISelectionChangedListener>();

			public void addSelectionChangedListener(ISelectionChangedListener l) {
				listeners.add(l);
			}

			public void removeSelectionChangedListener(ISelectionChangedListener l) {
				listeners.remove(l);
			}

			public ISelection getSelection() {
				return selection;
			}

			public void setSelection(ISelection s) {
				// A null selection is stored as the empty selection, so getSelection never returns
				// null.
				selection = s == null ? StructuredSelection.EMPTY : s;
				// All listeners share one event object. ListenerList ignores a listener that is
				// added twice, so each listener hears the event once.
				SelectionChangedEvent e = new SelectionChangedEvent(this, selection);
				for (ISelectionChangedListener l : listeners) {
					l.selectionChanged(e);
				}
			}
		};
	}
}
