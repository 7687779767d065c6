package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;

/**
 * Person helpers for the client's own plug-ins.
 */
public class PeopleInternalUtil {

	private PeopleInternalUtil() {
	}

	/**
	 * @return the person's mail address from the directory, or null when unknown
	 */
	public static String getEmail(Person person) {
		// A null person, or a person without directory data, gives null.
		DirectoryInfo info = person == null ? null : person.getDirectoryInfo();
		Object mail = info == null ? null : info.get(DirectoryInfo.MAIL_ADDRESS);
		// An empty value counts as unknown, so callers get either null or a non-empty address.
		return mail == null || mail.toString().length() == 0 ? null : mail.toString();
	}

	/** @return the contributed person action of that id (see {@link PeoplePlugin}), or null */
	public static PersonAction getPersonAction(String id) {
		return PeoplePlugin.getDefault().getPersonAction(id);
	}
}
