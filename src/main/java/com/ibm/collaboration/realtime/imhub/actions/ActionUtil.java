/*
 * Flattens a contact-list selection into a list of distinct persons for the actions to act on.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.NestableGroup;
import com.ibm.collaboration.realtime.people.Person;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

/** Helpers of the contact list's actions. */
public class ActionUtil {

	private ActionUtil() {
	}

	/**
	 * The persons of a contact-list selection, each once: persons and contacts as they are, groups
	 * (and their sub-groups) by their members.
	 */
	public static List<Person> getAllPersons(IStructuredSelection selection) {
		List<Person> persons = new ArrayList<Person>();
		for (Iterator<?> it = selection.iterator(); it.hasNext();) {
			Object o = it.next();
			// Tree nodes and name selections are unwrapped first, so the checks below see the
			// person or group itself.
			if (o instanceof PartnerNode) {
				o = ((PartnerNode) o).getPerson();
			} else if (o instanceof PersonSelection) {
				o = ((PersonSelection) o).getPerson();
			} else if (o instanceof GroupNode) {
				o = ((GroupNode) o).getGroup();
			}
			// NestableGroup is tested before Group, so such a group yields all its nested members.
			// Any other object gives null and adds nothing.
			Person[] members = o instanceof NestableGroup ? ((NestableGroup) o).getAllPersons()
					: o instanceof Group ? ((Group) o).getPersons() : o instanceof Person ? new Person[] { (Person) o } : null;
			for (int i = 0; members != null && i < members.length; i++) {
				// Nulls are skipped, and contains (by equals) drops repeats while keeping
				// first-seen order: a group of p and q plus a selected p gives [p, q].
				if (members[i] != null && !persons.contains(members[i])) {
					persons.add(members[i]);
				}
			}
		}
		return persons;
	}
}
