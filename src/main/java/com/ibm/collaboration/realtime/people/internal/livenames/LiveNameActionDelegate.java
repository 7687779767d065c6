package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rcp.realtime.livenames.LiveNameSelection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * An action of a name's pop-up menu (object contribution on live names): it keeps the persons of
 * the current selection for its subclass.
 */
public abstract class LiveNameActionDelegate extends ActionDelegate {

	/**
	 * Starts empty so getSelectedPersons never returns null, even before the first selection
	 * arrives.
	 */
	private Person[] selectedPersons = new Person[0];

	public void selectionChanged(IAction action, ISelection selection) {
		selectedPersons = personsOf(selection);
	}

	/** The persons of the last selection (never null). */
	public Person[] getSelectedPersons() {
		return selectedPersons;
	}

	/** The persons of a selection of persons, person selections or live-name selections. */
	static Person[] personsOf(ISelection selection) {
		List<Person> persons = new ArrayList<Person>();
		if (selection instanceof IStructuredSelection) {
			for (Iterator<?> it = ((IStructuredSelection) selection).iterator(); it.hasNext();) {
				Object o = it.next();
				// Wrappers are unwrapped first, so a person selected directly and through a
				// wrapper is counted once.
				if (o instanceof PersonSelection) {
					o = ((PersonSelection) o).getPerson();
				} else if (o instanceof LiveNameSelection) {
					o = ((LiveNameSelection) o).getLiveName();
				}
				// Duplicates are dropped by equals, and the order is that of first appearance.
				// Objects that are no Person after unwrapping are skipped.
				if (o instanceof Person && !persons.contains(o)) {
					persons.add((Person) o);
				}
			}
		}
		return persons.toArray(new Person[persons.size()]);
	}
}
