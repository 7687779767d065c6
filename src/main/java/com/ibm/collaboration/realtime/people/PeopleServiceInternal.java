package com.ibm.collaboration.realtime.people;

/**
 * The people service as the client's own parts use it.
 */
public interface PeopleServiceInternal extends PeopleService {

	/**
	 * @return the person, made (and watched) when not known yet; null when there is no such community
	 */
	PersonInternal getPerson(String contactId, String communityId);

	PersonInternal[] getPersons();

	PersonInternal[] getPersonsByCommunity(String communityId);

	/**
	 * Look up the directory data of the persons; a {@link PersonEvent#DATA_LOADED} event follows.
	 */
	void loadPersonData(Person[] persons);

	void registerPersonListener(PersonListener listener);

	void unregisterPersonListener(PersonListener listener);
}
