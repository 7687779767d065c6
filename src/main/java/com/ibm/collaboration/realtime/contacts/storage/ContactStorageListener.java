package com.ibm.collaboration.realtime.contacts.storage;

/** Is told when the phone book changes. */
public interface ContactStorageListener {
	/**
	 * Called synchronously on the thread that ran saveContacts.
	 */
	void handleContactStorageEvent(ContactStorageEvent event);
}
