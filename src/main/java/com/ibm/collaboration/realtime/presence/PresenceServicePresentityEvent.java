/*
 * Carries one change of a watched presentity to its listeners as an unchangeable event. It holds
 * the source, the presentity's key, a change-type code, the contact concerned, and a name and
 * value whose meaning depends on the type.
 */
package com.ibm.collaboration.realtime.presence;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.presence.person.PersonContact;

import java.util.EventObject;

/**
 * A change of a presentity: its type, the contact (login) it concerns, and the name and value that
 * changed (capability, attribute).
 */
public class PresenceServicePresentityEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * These are the type codes that getType returns. The constructor does not check that a given
	 * type is one of them.
	 */
	public static final int STATUS_CHANGED = 1, TURNED_ONLINE = 2, TURNED_OFFLINE = 3, CAPABILITY_CHANGED = 4,
			CAPABILITY_REMOVED = 5, CONTACT_ADDED = 6, CONTACT_REMOVED = 7, LOCATION_CHANGED = 8,
			LOCATION_REMOVED = 9, ATTRIBUTE_CHANGED = 10, ATTRIBUTE_REMOVED = 11;

	private final PresentityKey key;

	private final int type;

	private final PersonContact contact;

	private final String name;

	private final String value;

	public PresenceServicePresentityEvent(Object source, PresentityKey key, int type, PersonContact contact,
			String name, String value) {
		// EventObject keeps the source and throws IllegalArgumentException when it is null, so
		// every event needs a source.
		super(source);
		this.key = key;
		this.type = type;
		this.contact = contact;
		this.name = name;
		this.value = value;
	}

	public PresentityKey getKey() {
		return key;
	}

	public int getType() {
		return type;
	}

	public PersonContact getContact() {
		return contact;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
