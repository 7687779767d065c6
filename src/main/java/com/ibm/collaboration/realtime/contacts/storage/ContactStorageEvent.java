package com.ibm.collaboration.realtime.contacts.storage;

/** The phone book changed; type {@link #SAVED} when it was written to its file. */
public class ContactStorageEvent {
	/**
	 * The only type sent, by saveContacts, even without a file.
	 */
	public static final int SAVED = 1;

	private final int _type;

	public ContactStorageEvent(int type) {
		_type = type;
	}

	public int getType() {
		return _type;
	}
}
