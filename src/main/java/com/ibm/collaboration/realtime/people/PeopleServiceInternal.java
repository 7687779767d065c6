package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;

/**
 * The people service as the client's own parts use it.
 */
public interface PeopleServiceInternal extends PeopleService {

	/**
	 * @return the person, made (and watched) when not known yet; null when there is no such community
	 */
	PersonInternal getPerson(String contactId, String communityId);

	/**
	 * All persons known, across communities; getPersonsByCommunity narrows to one community.
	 */
	PersonInternal[] getPersons();

	PersonInternal[] getPersonsByCommunity(String communityId);

	/**
	 * Look up the directory data of the persons; a {@link PersonEvent#DATA_LOADED} event follows.
	 */
	void loadPersonData(Person[] persons);

	/** Opens a multi-party chat with the persons on the topic. */
	void startNway(PersonInternal[] persons, String topic);

	/**
	 * Fetches the person's photo when its image path is a web address; the path becomes the local
	 * file and the person's listeners are told (property {@link DirectoryInfo#IMAGE_PATH}).
	 */
	void requestImageDownload(Person person);

	void registerPersonListener(PersonListener listener);

	void unregisterPersonListener(PersonListener listener);
}
