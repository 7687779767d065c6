package com.ibm.collaboration.realtime.invitations.widgets;

/** Told before a person is added to a participants table. */
public interface ParticipantsTableListener {

	/**
	 * Each listener is called in the order added; setting doit to false refuses the person.
	 */
	void beforePersonAdded(ParticipantsTableEvent event);
}
