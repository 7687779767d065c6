package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.SubscribableGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A group whose members a server keeps (a directory group, or one of an outside provider), in one
 * community; the members arrive as the server sends them.
 */
abstract class ServerGroupImpl implements SubscribableGroup {

	private final String id;
	private final String name;
	private final String communityId;
	private final List<Person> persons = new ArrayList<Person>();
	/**
	 * Starts at 2 and is set to 1 only by setPersons; nothing here sets it back.
	 */
	private int subscriptionStatus = 2;

	ServerGroupImpl(String id, String name, String communityId) {
		this.id = id;
		this.name = name;
		this.communityId = communityId;
	}

	String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCommunityId() {
		return communityId;
	}

	public synchronized Person[] getPersons() {
		// Returns a copy, so callers may keep or change the array without touching the group's
		// members.
		return persons.toArray(new Person[persons.size()]);
	}

	/** The members as the server sent them; the group is subscribed from then on. */
	public synchronized void setPersons(Person[] members) {
		// Replaces the earlier members instead of adding to them. A null array clears them and
		// then throws, leaving the status as it was.
		persons.clear();
		for (Person p : members) {
			persons.add(p);
		}
		subscriptionStatus = 1;
	}

	public synchronized int getSize() {
		return persons.size();
	}

	public int getSubscriptionStatus() {
		return subscriptionStatus;
	}
}
