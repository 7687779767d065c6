package com.ibm.collaboration.realtime.people;

/**
 * The service that keeps the persons of the communities and their presence.
 */
public interface PeopleService {

	/**
	 * The key under which the service is looked up on the service hub.
	 */
	String SERVICE_TYPE = "com.ibm.collaboration.realtime.people.PeopleService"; //$NON-NLS-1$

	/**
	 * @return the person of that id (see {@link Person#getId()}), or null when not known
	 */
	Person getPersonById(String id);

	/** The person of the community (the default community when none is given and orDefaultCommunity). */
	Person getPerson(String contactId, String communityId, boolean orDefaultCommunity);

	/** The person of the community, or null when the community is unknown. */
	Person getPerson(String contactId, String communityId);

	/** Asks for a chat with the person (the chat window opens on the bus's ImTextConnectionOpen). */
	void createConversation(Person person);

	/**
	 * Ask the community again for the person's presence.
	 */
	void refreshWatch(PersonInternal person);

	/**
	 * Listeners are told of changes to persons.
	 */
	void addPersonListener(PersonListener listener);

	void removePersonListener(PersonListener listener);
}
