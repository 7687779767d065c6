package com.ibm.collaboration.realtime.people.actions;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An action on groups of the contact list (and on persons selected beside them), contributed
 * through the extension point {@code com.ibm.collaboration.realtime.people.groupActions}.
 */
public abstract class GroupAction extends PersonAction {

	private Group[] groups = new Group[0];

	protected GroupAction() {
		super();
	}

	protected GroupAction(String text, int style) {
		super(text, style);
	}

	/**
	 * Null becomes an empty array, so getGroups never returns null. The caller's array is kept as
	 * is, not copied.
	 */
	public void setGroups(Group[] groups) {
		this.groups = groups == null ? new Group[0] : groups;
	}

	public Group[] getGroups() {
		return groups;
	}

	/** The persons selected and the members of the groups, each once (by id), in that order. */
	public Person[] getAllPersons() {
		// Insertion order keeps the selected persons first, then the members in the order the
		// groups list them.
		Map<String, Person> all = new LinkedHashMap<String, Person>();
		for (Person p : getPersons()) {
			all.put(p.getId(), p);
		}
		for (Group g : groups) {
			Person[] members = g.getPersons();
			// A group whose member array is null adds nothing.
			for (int i = 0; members != null && i < members.length; i++) {
				// The first person met for an id wins, so a selected person is not replaced by a
				// group's object with the same id.
				if (!all.containsKey(members[i].getId())) {
					all.put(members[i].getId(), members[i]);
				}
			}
		}
		return all.values().toArray(new Person[all.size()]);
	}
}
