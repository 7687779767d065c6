package com.ibm.collaboration.realtime.internal.presence.group;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.internal.presence.person.PersonDocument;
import com.ibm.collaboration.realtime.presence.PresenceServiceGroupListener;
import com.ibm.collaboration.realtime.presence.PresenceServicePresentityEvent;
import com.ibm.collaboration.realtime.presence.PresenceServicePresentityListener;
import com.ibm.collaboration.realtime.presence.person.Person;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What a session knows of a watched group: the documents of its members who are online. The group's
 * listeners are told of all of them at first, then of each member who comes online or changes.
 */
public abstract class PersonGroupDocument implements PresenceServiceGroupListener, PresenceServicePresentityListener {

	protected PresentityKey _key;

	protected RtcSession _session;

	/** the online members' documents by key */
	protected final Hashtable<PresentityKey, PersonDocument> _activePersons = new Hashtable<PresentityKey, PersonDocument>();

	/**
	 * Copy-on-write, so listeners added or removed while events are delivered do not break the
	 * loop.
	 */
	private final List<PresenceServiceGroupListener> listeners = new CopyOnWriteArrayList<PresenceServiceGroupListener>();

	/**
	 * Give the document its group key and session.
	 */
	public void init(PresentityKey key, RtcSession session) {
		_key = key;
		_session = session;
	}

	public PresentityKey getKey() {
		return _key;
	}

	public void addGroupListener(PresenceServiceGroupListener listener) {
		listeners.add(listener);
	}

	public void removeGroupListener(PresenceServiceGroupListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @return the members online
	 */
	public Person[] getOnlineMembers() {
		// Makes new Person objects over the member documents on each call. Returns an empty array
		// when nobody is online; the order is not defined.
		List<Person> persons = new ArrayList<Person>();
		for (PersonDocument doc : _activePersons.values()) {
			persons.add(new Person(doc.getKey(), _session, doc));
		}
		return persons.toArray(new Person[persons.size()]);
	}

	private static PresenceServicePresentityEvent[] events(Person[] persons, int type) {
		PresenceServicePresentityEvent[] events = new PresenceServicePresentityEvent[persons.length];
		for (int i = 0; i < persons.length; i++) {
			// The events carry no contact, name or value; the person is the source.
			events[i] = new PresenceServicePresentityEvent(persons[i], persons[i].getKey(), type, null, null, null);
		}
		return events;
	}

	protected void sendSnapshotEvent(Person[] persons) {
		// The snapshot reports every person as TURNED_ONLINE, in one array per listener call.
		PresenceServicePresentityEvent[] events = events(persons, PresenceServicePresentityEvent.TURNED_ONLINE);
		for (PresenceServiceGroupListener l : listeners) {
			l.groupSnapshotReceived(events);
		}
	}

	protected void sendOnlineEvent(Person person) {
		PresenceServicePresentityEvent[] events = events(new Person[] { person },
				PresenceServicePresentityEvent.TURNED_ONLINE);
		for (PresenceServiceGroupListener l : listeners) {
			l.groupMembersStatusChanged(events);
		}
	}

	/**
	 * A member's document changed: the group's listeners are told; members gone offline are dropped.
	 */
	public void contentChanged(PresenceServicePresentityEvent event) {
		// The member is dropped before listeners are told, so a listener asking getOnlineMembers
		// no longer sees them.
		if (event.getType() == PresenceServicePresentityEvent.TURNED_OFFLINE) {
			_activePersons.remove(event.getKey());
		}
		// Every event type is passed on, one event per call, not only online and offline.
		for (PresenceServiceGroupListener l : listeners) {
			l.groupMembersStatusChanged(new PresenceServicePresentityEvent[] { event });
		}
	}
}
