package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.MailComposer;

import java.util.ArrayList;
import java.util.List;

/**
 * Composes one mail to the persons of the action (getAllPersons) in the user's mail program; the
 * persons whose directory entry has no mail address are left out and kept in noMailPersons.
 */
public class SendEmailAction {

	/** The persons of the last run that had no mail address; the caller clears it. */
	public static final List<Person> noMailPersons = new ArrayList<Person>();

	/** The persons to mail; subclasses name them. */
	public Person[] getAllPersons() {
		return new Person[0];
	}

	public void run() {
		StringBuilder to = new StringBuilder();
		// Addresses are joined by commas in the order of the persons, e.g. two persons give
		// "first,second".
		for (Person person : getAllPersons()) {
			String mail = mailAddress(person);
			if (mail == null) {
				// Null persons are neither mailed nor listed.
				if (person != null) {
					// The list is shared and static. Entries from earlier runs stay until the
					// caller clears them.
					noMailPersons.add(person);
				}
			} else {
				to.append(to.length() == 0 ? "" : ",").append(mail); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// No mail program opens when no person has an address.
		if (to.length() > 0) {
			MailComposer composer = new MailComposer(null);
			composer.setTo(to.toString());
			composer.invoke();
		}
	}

	private static String mailAddress(Person person) {
		DirectoryInfo info = person == null ? null : person.getDirectoryInfo();
		Object mail = info == null ? null : info.get(DirectoryInfo.MAIL_ADDRESS);
		// An empty address counts as none.
		return mail == null || mail.toString().length() == 0 ? null : mail.toString();
	}
}
