package com.ibm.collaboration.realtime.people;

/**
 * A change of a person: {@link #STATUS_CHANGED} or {@link #DATA_LOADED}.
 */
public class PersonEvent {

	/**
	 * Sent when the status or the status message changes, including when a logout sets the person
	 * offline.
	 */
	public static final int STATUS_CHANGED = 1;

	/**
	 * Sent only after a directory look-up succeeded for the person.
	 */
	public static final int DATA_LOADED = 4;

	private final Person person;

	private final int type;

	public PersonEvent(Person person, int type) {
		this.person = person;
		this.type = type;
	}

	public Person getPerson() {
		return person;
	}

	public int getType() {
		return type;
	}
}
