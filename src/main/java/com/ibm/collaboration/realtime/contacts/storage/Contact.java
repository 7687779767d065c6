package com.ibm.collaboration.realtime.contacts.storage;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the user's phone book: a person of a community (or an external one known by name
 * only) and the telephone numbers the user stored for it.
 */
public class Contact {
	private final String _name;
	private final String _contactId;
	private final String _communityId;
	private final boolean _external;
	/**
	 * Callers of getPhoneNumbers share this list; the ids above may be null.
	 */
	private final List<PhoneNumber> _phoneNumbers = new ArrayList<PhoneNumber>();

	public Contact(String name, String contactId, String communityId, boolean external) {
		// The name is never null, so name lookups and the saved name attribute can use it
		// directly.
		_name = name == null ? "" : name; //$NON-NLS-1$
		_contactId = contactId;
		_communityId = communityId;
		_external = external;
	}

	public String getName() {
		return _name;
	}

	public String getContactId() {
		return _contactId;
	}

	public String getCommunityId() {
		return _communityId;
	}

	public boolean isExternal() {
		return _external;
	}

	/** The numbers, in the order they were added (the list itself, not a copy). */
	public List getPhoneNumbers() {
		return _phoneNumbers;
	}

	public void addPhoneNumber(PhoneNumber phoneNumber) {
		_phoneNumbers.add(phoneNumber);
	}
}
