package com.ibm.collaboration.realtime.imhub.model;

import com.ibm.collaboration.realtime.people.Person;

/** A contact of the contact-list tree. */
public class PartnerNode {

	/**
	 * Holds the person it was made with and never changes it.
	 */
	private final Person person;

	public PartnerNode(Person person) {
		this.person = person;
	}

	public Person getPerson() {
		return person;
	}
}
