package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.people.Person;

import java.util.HashSet;
import java.util.Set;

/** A list of persons (by id) that a privacy setting names, e.g. who may reach the user in "do not disturb". */
public class StatusList {

	/**
	 * Persons are kept by id only, so a person added twice counts once and any Person with that id
	 * matches.
	 */
	private final Set<String> ids = new HashSet<String>();

	public synchronized void add(Person person) {
		ids.add(person.getId());
	}

	public synchronized void addAll(StatusList other) {
		ids.addAll(other.ids);
	}

	public synchronized boolean contains(Person person) {
		return person != null && ids.contains(person.getId());
	}
}
