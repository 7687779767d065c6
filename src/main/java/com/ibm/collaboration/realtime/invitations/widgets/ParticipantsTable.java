package com.ibm.collaboration.realtime.invitations.widgets;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.ui.PersonTable;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The persons invited by an invite dialog: a person table that holds each person once and asks
 * its listeners before a person is added.
 */
public class ParticipantsTable extends Composite {

	private final PersonTable table;
	private final List<ParticipantsTableListener> listeners = new ArrayList<ParticipantsTableListener>();

	public ParticipantsTable(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		table = new PersonTable(this, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
	}

	public PersonTable getPersonSTable() {
		return table;
	}

	/**
	 * No duplicate check: a listener added twice is asked twice.
	 */
	public void addListener(ParticipantsTableListener listener) {
		listeners.add(listener);
	}

	/** Adds a listener of the participant list unless it listens already (a dialog's base may have added it). */
	public void addPLListener(ParticipantsTableListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * Adds the person unless it is there already or a listener refuses it.
	 * 
	 * @param select whether the new row is selected
	 * @return whether the person was added
	 */
	public boolean addPerson(Person person, boolean select) {
		// Duplicates are found with Person.equals over a list rebuilt from the rows on each add.
		if (person == null || getParticipantList().contains(person)) {
			return false;
		}
		ParticipantsTableEvent event = new ParticipantsTableEvent(person);
		// Every listener is asked, even after an earlier one set doit to false.
		for (ParticipantsTableListener l : listeners) {
			l.beforePersonAdded(event);
		}
		if (!event.doit) {
			return false;
		}
		table.add(person);
		if (select) {
			// through the viewer, whose listeners give the name menu its selection (the rows are sorted: the new one need not be last)
			for (TablePerson row : table.getPersons()) {
				// Compares by identity with the person just added.
				if (row.getPerson() == person) {
					table.getTableViewer().setSelection(new StructuredSelection(row), true);
				}
			}
		}
		return true;
	}

	public void addPersons(Person[] persons) {
		// A null array adds nothing; addPerson skips null elements.
		for (int i = 0; persons != null && i < persons.length; i++) {
			addPerson(persons[i], false);
		}
	}

	/** The persons invited, in table order. */
	public Person[] getParticipants() {
		List<Person> list = getParticipantList();
		return list.toArray(new Person[list.size()]);
	}

	private List<Person> getParticipantList() {
		List<Person> list = new ArrayList<Person>();
		for (TablePerson tp : table.getPersons()) {
			// Rows without a person are left out.
			if (tp.getPerson() != null) {
				list.add(tp.getPerson());
			}
		}
		return list;
	}

	public TablePerson[] getTablePersons() {
		return table.getPersons();
	}

	public boolean isEmpty() {
		// Counts rows, including those without a person, so it can differ from
		// getParticipants().length == 0.
		return table.getPersons().length == 0;
	}

	/**
	 * Removes the rows.
	 * 
	 * @param confirm whether the rows removed are the user's selection (the selection is cleared)
	 * @return SWT.OK, or SWT.CANCEL when none of the rows was in the table
	 */
	public int removeParticipants(List<TablePerson> rows, boolean confirm) {
		boolean removed = false;
		for (TablePerson tp : rows) {
			// Rows not in the table are ignored.
			if (table.contains(tp)) {
				table.remove(tp);
				removed = true;
			}
		}
		if (confirm) {
			// Clears the selection even when nothing was removed.
			table.getTableViewer().getTable().deselectAll();
		}
		return removed ? SWT.OK : SWT.CANCEL;
	}
}
