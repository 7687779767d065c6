/*
 * Holds what is known of one presentity's presence: its key, session, display name, and a table of
 * contacts keyed by contact id. Subclasses fill _contacts and _displayName and then call the
 * protected notify methods. Each of those builds one PresenceServicePresentityEvent with this
 * document as source and hands it synchronously to every listener, in the order the listeners were
 * added. Status reads use the contact stored under the empty id. The key and session come from the
 * two-argument constructor or from init after the bare one; until then, events carry a null key.
 */
package com.ibm.collaboration.realtime.internal.presence.person;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.presence.PresenceServicePresentityEvent;
import com.ibm.collaboration.realtime.presence.PresenceServicePresentityListener;
import com.ibm.collaboration.realtime.presence.person.PersonContact;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What a session knows of a person's presence: display name and contacts (logins), each with status,
 * location and capabilities. A protocol's document fills it from its server's events; the changes go
 * to the document's listeners. The default contact has the id "".
 */
public abstract class PersonDocument implements PresenceServicePresentityListener {

	/** id of the default contact */
	private static final String DEFAULT = ""; //$NON-NLS-1$

	/**
	 * Goes into every event notify builds, so it must be set before a subclass reports changes.
	 */
	protected PresentityKey _key;

	protected RtcSession _session;

	/**
	 * Starts empty rather than null, so getDisplayName has a value before a subclass assigns one.
	 */
	protected String _displayName = ""; //$NON-NLS-1$

	/**
	 * Hashtable synchronizes each single call and rejects null keys and values, so a contact and
	 * its id must both be non-null. The default contact lives under "".
	 */
	protected final Hashtable<String, PersonContact> _contacts = new Hashtable<String, PersonContact>();

	/**
	 * Iteration in notify walks a snapshot, so a listener may add or remove listeners inside
	 * contentChanged without a ConcurrentModificationException. The change applies from the next
	 * event.
	 */
	private final List<PresenceServicePresentityListener> listeners = new CopyOnWriteArrayList<PresenceServicePresentityListener>();

	protected PersonDocument() {
	}

	protected PersonDocument(PresentityKey key, RtcSession session) {
		init(key, session);
	}

	/**
	 * Give a document made without them its key and session.
	 */
	public void init(PresentityKey key, RtcSession session) {
		_key = key;
		_session = session;
	}

	/**
	 * The session's presence service went down: the document forgets what it knew.
	 */
	public abstract void serviceDown();

	public PresentityKey getKey() {
		return _key;
	}

	public String getDisplayName() {
		return _displayName;
	}

	public PersonContact getContact(String contactId) {
		return _contacts.get(contactId);
	}

	public PersonContact[] getContacts() {
		// Copies the values at call time, in the table's internal order rather than insertion
		// order. Later changes to _contacts do not reach the returned array.
		return _contacts.values().toArray(new PersonContact[0]);
	}

	/**
	 * @return the status of the default contact, or "offline"
	 */
	public String getStatus() {
		PersonContact c = getContact(DEFAULT);
		// An existing default contact whose status is null also counts as "offline", so this never
		// returns null.
		return c == null || c.getStatus() == null ? "offline" : c.getStatus(); //$NON-NLS-1$
	}

	public String getStatusDescription() {
		PersonContact c = getContact(DEFAULT);
		// Unlike getStatus, a present contact with a null description passes that null through.
		return c == null ? "" : c.getStatusDescription(); //$NON-NLS-1$
	}

	public void addDocumentListener(PresenceServicePresentityListener listener) {
		// Equal listeners are kept once, so each listener sees each event once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeDocumentListener(PresenceServicePresentityListener listener) {
		listeners.remove(listener);
	}

	private void notify(int type, PersonContact contact, String name, String value) {
		PresenceServicePresentityEvent event = new PresenceServicePresentityEvent(this, _key, type, contact, name, value);
		for (PresenceServicePresentityListener l : listeners) {
			// A listener that throws stops delivery to the remaining listeners, and the exception
			// reaches the subclass that called the notify method.
			l.contentChanged(event);
		}
	}

	protected void notifyStatusChanged(PersonContact contact) {
		notify(PresenceServicePresentityEvent.STATUS_CHANGED, contact, null, null);
	}

	protected void notifyTurnedOnline() {
		// Online and offline events carry the default contact, which is null when none is stored.
		notify(PresenceServicePresentityEvent.TURNED_ONLINE, getContact(DEFAULT), null, null);
	}

	protected void notifyTurnedOffline() {
		notify(PresenceServicePresentityEvent.TURNED_OFFLINE, getContact(DEFAULT), null, null);
	}

	protected void notifyCapabilityChanged(PersonContact contact, String capability, String value) {
		notify(PresenceServicePresentityEvent.CAPABILITY_CHANGED, contact, capability, value);
	}

	protected void notifyCapabilityRemoved(PersonContact contact, String capability) {
		notify(PresenceServicePresentityEvent.CAPABILITY_REMOVED, contact, capability, null);
	}

	protected void notifyContactAdded(PersonContact contact) {
		notify(PresenceServicePresentityEvent.CONTACT_ADDED, contact, null, null);
	}

	protected void notifyContactRemoved(PersonContact contact) {
		notify(PresenceServicePresentityEvent.CONTACT_REMOVED, contact, null, null);
	}

	protected void notifyLocationChanged(PersonContact contact) {
		notify(PresenceServicePresentityEvent.LOCATION_CHANGED, contact, null, null);
	}

	protected void notifyLocationRemoved(PersonContact contact) {
		notify(PresenceServicePresentityEvent.LOCATION_REMOVED, contact, null, null);
	}

	protected void notifyAttributeChanged(int attribute, String value) {
		// The attribute id travels as decimal text in the event's name slot; for example,
		// attribute 7 arrives as "7".
		notify(PresenceServicePresentityEvent.ATTRIBUTE_CHANGED, getContact(DEFAULT), Integer.toString(attribute), value);
	}

	protected void notifyAttributeRemoved(int attribute) {
		notify(PresenceServicePresentityEvent.ATTRIBUTE_REMOVED, getContact(DEFAULT), Integer.toString(attribute), null);
	}
}
