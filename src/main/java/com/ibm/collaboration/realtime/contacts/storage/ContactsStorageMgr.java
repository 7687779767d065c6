/*
 * One shared instance keeps the listeners in a copy-on-write list, so fireEvent walks a snapshot
 * and listeners can be added during delivery. The package-visible fireEvent is called after a
 * save.
 */
package com.ibm.collaboration.realtime.contacts.storage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the listeners of the phone book about its changes. */
public class ContactsStorageMgr {
	private static final ContactsStorageMgr INSTANCE = new ContactsStorageMgr();
	private final List<ContactStorageListener> _listeners = new CopyOnWriteArrayList<ContactStorageListener>();

	public static ContactsStorageMgr getInstance() {
		return INSTANCE;
	}

	public void addContactStorageListener(ContactStorageListener listener) {
		_listeners.add(listener);
	}

	void fireEvent(ContactStorageEvent event) {
		for (ContactStorageListener l : _listeners)
			l.handleContactStorageEvent(event);
	}
}
