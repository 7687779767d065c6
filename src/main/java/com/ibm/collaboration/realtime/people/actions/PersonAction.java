package com.ibm.collaboration.realtime.people.actions;

import com.ibm.collaboration.realtime.people.Person;

import org.eclipse.jface.action.Action;

/**
 * An action on persons (contact list, name menus, chat windows), contributed through the
 * extension point {@code com.ibm.collaboration.realtime.people.personActions}: the persons it acts
 * on are set before it is shown or run.
 */
public abstract class PersonAction extends Action {

	private Person[] persons = new Person[0];

	protected PersonAction() {
		super();
	}

	protected PersonAction(String text, int style) {
		super(text, style);
	}

	/**
	 * Null becomes an empty array. The caller's array is stored as is, so a later change to it
	 * changes what the action sees.
	 */
	public void setPersons(Person[] persons) {
		this.persons = persons == null ? new Person[0] : persons;
	}

	public Person[] getPersons() {
		return persons;
	}

	/** Whether the action is shown for the current persons. */
	public boolean isVisible() {
		// Visible by default; a subclass overrides this to hide itself for some selections.
		return true;
	}
}
