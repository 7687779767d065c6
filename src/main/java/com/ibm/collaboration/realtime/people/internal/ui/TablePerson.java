package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.people.Person;

import java.util.HashMap;
import java.util.Map;

/**
 * A row of a person table: the person and the attributes that the table's owner keeps for the row
 * (e.g. the telephone number chosen for it). Rows are equal when they hold the same person.
 */
public class TablePerson {

	private Person person;
	/**
	 * Attributes belong to the row, not the person: two equal rows may hold different attributes,
	 * and putting a key again replaces its value.
	 */
	private final Map<String, String> attributes = new HashMap<String, String>();

	public TablePerson() {
	}

	public TablePerson(Person person) {
		this.person = person;
	}

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	/** The name the row shows: the person's display name. */
	public String getName() {
		return person == null ? null : person.getDisplayName();
	}

	public void addAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getAttribute(String key) {
		return attributes.get(key);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TablePerson)) {
			return false;
		}
		Person other = ((TablePerson) o).person;
		// Equality goes by person id, so rows holding different Person objects with the same id
		// are equal; two rows without a person are equal too.
		return person == null ? other == null : other != null && person.getId().equals(other.getId());
	}

	@Override
	public int hashCode() {
		// Kept in step with equals: the id's hash, or 0 when there is no person.
		return person == null ? 0 : person.getId().hashCode();
	}
}
