package com.ibm.collaboration.realtime.invitations.widgets;

import com.ibm.collaboration.realtime.people.Person;

/** A person is about to be added to a participants table; a listener may refuse (doit false). */
public class ParticipantsTableEvent {

	public final Person person;

	/** Whether the person is added. */
	public boolean doit = true;

	/**
	 * doit starts true, so a person no listener refuses is added.
	 */
	public ParticipantsTableEvent(Person person) {
		this.person = person;
	}
}
