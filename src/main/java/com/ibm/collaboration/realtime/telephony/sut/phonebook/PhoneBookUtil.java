package com.ibm.collaboration.realtime.telephony.sut.phonebook;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.PersonImpl;

/** People as the telephony services see them. */
public class PhoneBookUtil {
	/**
	 * The local user in the default community; before any sign-in, a person of no community with
	 * the offline status.
	 */
	public static Person getTelephonyLocalPerson() {
		Person person = PeopleUtil.getLocalPerson();
		// Never returns null, so callers need no check before the user signs in.
		return person != null ? person : new PersonImpl(null, null);
	}

	private PhoneBookUtil() {
	}
}
