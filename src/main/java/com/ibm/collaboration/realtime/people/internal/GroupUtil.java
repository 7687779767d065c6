package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.actions.GroupAction;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.SubscribableGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.graphics.Image;

/** The groups of the user's contact list, per community, kept for this session. */
public class GroupUtil {

	/**
	 * Communities in first-use order. Guarded by the GroupUtil class lock: every access goes
	 * through a synchronized static method or a block that locks GroupUtil.class.
	 */
	private static final Map<String, List<Group>> groups = new LinkedHashMap<String, List<Group>>();

	/** Told when a group's contacts change. */
	private static final List<Runnable> listeners = new CopyOnWriteArrayList<Runnable>();

	public static void addGroupListener(Runnable listener) {
		listeners.add(listener);
	}

	public static void removeGroupListener(Runnable listener) {
		listeners.remove(listener);
	}

	/** The names of the community's groups, in the order they were made. */
	public static synchronized List<String> getGroupNames(String communityId) {
		List<String> names = new ArrayList<String>();
		// Asking for an unknown community leaves an empty entry for it in the map.
		for (Group group : community(communityId)) {
			names.add(group.getName());
		}
		return names;
	}

	/** The community's groups, in the order they were made. */
	public static synchronized List<Group> getGroups(String communityId) {
		// A copy of the list, so callers can iterate without the lock. The group objects
		// themselves are shared.
		return new ArrayList<Group>(community(communityId));
	}

	/** Adds the person to the personal group of that name in the person's community, made if needed; tells the group listeners. */
	public static synchronized Group addPersonToGroup(Person person, String groupName) {
		List<Group> list = community(person.getCommunityId());
		PersonalGroup group = null;
		for (Group g : list) {
			// The name match is case sensitive. A group of another kind with the same name is
			// never reused.
			if (g instanceof PersonalGroup && g.getName().equals(groupName)) {
				group = (PersonalGroup) g;
			}
		}
		if (group == null) {
			group = new PersonalGroup(groupName);
			list.add(group);
		}
		// Compared with equals. PersonImpl keeps identity equality, so this check depends on one
		// object existing per person id.
		if (!group.persons.contains(person)) {
			group.persons.add(person);
		}
		// Listeners run under the class lock, even when the person was already a member. A
		// listener that waits on another thread which calls GroupUtil would deadlock.
		for (Runnable listener : listeners) {
			listener.run();
		}
		return group;
	}

	public static synchronized List<SubscribableGroup> getAllSubscribableGroups() {
		List<SubscribableGroup> all = new ArrayList<SubscribableGroup>();
		// Every key is already present, so community() does no put and the map does not change
		// during this loop.
		for (String communityId : groups.keySet()) {
			all.addAll(getSubscribableGroupsByCommunity(communityId));
		}
		return all;
	}

	public static synchronized List<SubscribableGroup> getSubscribableGroupsByCommunity(String communityId) {
		List<SubscribableGroup> list = new ArrayList<SubscribableGroup>();
		for (Group group : community(communityId)) {
			if (group instanceof SubscribableGroup) {
				list.add((SubscribableGroup) group);
			}
		}
		return list;
	}

	/** @return the contributed group action of that id (see {@link PeoplePlugin}), or null */
	public static GroupAction getGroupAction(String id) {
		// Not synchronized here; PeoplePlugin uses its own lock.
		return PeoplePlugin.getDefault().getGroupAction(id);
	}

	/**
	 * Callers must hold the class lock. An unknown community gets an empty list that stays in the
	 * map.
	 */
	private static List<Group> community(String communityId) {
		List<Group> list = groups.get(communityId);
		if (list == null) {
			list = new ArrayList<Group>();
			groups.put(communityId, list);
		}
		return list;
	}

	/** A group the user made and fills. */
	private static class PersonalGroup implements GroupInternal {
		private final String name;
		/**
		 * Filled directly by addPersonToGroup and guarded by the GroupUtil class lock.
		 */
		final List<Person> persons = new ArrayList<Person>();

		PersonalGroup(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return "personal"; //$NON-NLS-1$
		}

		/** None: the contact list shows a personal group by its name and member count. */
		public Image getImage() {
			return null;
		}

		public Person[] getPersons() {
			// The same outer class lock that addPersonToGroup holds while it adds a member.
			synchronized (GroupUtil.class) {
				return persons.toArray(new Person[persons.size()]);
			}
		}
	}
}
