package com.ibm.collaboration.realtime.people.internal.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/** A person table whose rows are persons only (status and name columns). */
public class PersonTable extends PersonGroupTable {

	public PersonTable(Composite parent, int style) {
		super(parent, style);
	}

	/** The rows of the table. */
	public TablePerson[] getPersons() {
		return persons(getTableItems());
	}

	/** The rows selected, or null when none is. */
	public TablePerson[] getSelectedPersons() {
		Object[] selected = getSelected();
		return selected == null ? null : persons(selected);
	}

	/**
	 * Only TablePerson rows are kept, so group rows are left out; a null array gives an empty
	 * array, not null.
	 */
	private static TablePerson[] persons(Object[] rows) {
		List<TablePerson> list = new ArrayList<TablePerson>();
		for (int i = 0; rows != null && i < rows.length; i++) {
			if (rows[i] instanceof TablePerson) {
				list.add((TablePerson) rows[i]);
			}
		}
		return list.toArray(new TablePerson[list.size()]);
	}
}
