package com.ibm.collaboration.realtime.people;

/** A group of the user's contact list in one community. */
public interface Group {

	String getName();

	/** "personal", "public" (a directory group) or "external" (kept by an outside provider). */
	String getType();

	/** The persons the group holds now. */
	Person[] getPersons();

	/** The number of members that are not offline. */
	default int getOnlinePersonCount() {
		int n = 0;
		for (Person p : getPersons()) {
			// Any status but 0 (offline) counts, so away and do-not-disturb members are included.
			if (p.getStatus() != 0) {
				n++;
			}
		}
		return n;
	}
}
