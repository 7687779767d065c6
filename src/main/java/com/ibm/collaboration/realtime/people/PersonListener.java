package com.ibm.collaboration.realtime.people;

/**
 * Told when a person's presence or data changes.
 */
public interface PersonListener {

	/**
	 * Called on the thread that fired the event, one listener after the other; a slow handler
	 * delays the rest.
	 */
	void handlePersonEvent(PersonEvent event);
}
