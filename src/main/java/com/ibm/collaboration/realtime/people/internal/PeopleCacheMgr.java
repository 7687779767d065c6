package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.Person;

/**
 * What the people cache holds about a person: whether the directory still has to be asked for the
 * person's details (telephone numbers, mail ...) before they can be used.
 */
public class PeopleCacheMgr {
	private static final PeopleCacheMgr INSTANCE = new PeopleCacheMgr();

	public static PeopleCacheMgr getInstance() {
		return INSTANCE;
	}

	/**
	 * A person of a community whose directory entry has not been loaded needs a look-up; an
	 * external or anonymous person has no entry to look up.
	 */
	public boolean lookupNeeded(Person person) {
		// Null, external or anonymous persons (null or empty contact id) need no look-up, nor do
		// persons whose data is already loaded. A failed look-up leaves the directory info null,
		// so the person is asked for again.
		return person != null && !person.isExternal() && person.getContactId() != null
				&& person.getContactId().length() > 0 && person.getDirectoryInfo() == null;
	}

	private PeopleCacheMgr() {
	}
}
