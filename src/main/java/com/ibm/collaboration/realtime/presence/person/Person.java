package com.ibm.collaboration.realtime.presence.person;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.internal.presence.PresenceServiceImpl;
import com.ibm.collaboration.realtime.internal.presence.person.PersonDocument;
import com.ibm.collaboration.realtime.presence.PresenceServicePresentityListener;

/**
 * A person whose presence a session watches: the handle on the person's document, which the session's
 * presence service keeps up to date.
 */
public class Person {

	private final PresentityKey key;

	private final RtcSession session;

	private final PersonDocument document;

	/**
	 * Watch the person through the session's presence service.
	 */
	public Person(PresentityKey key, RtcSession session) {
		// The session's presence service must be a PresenceServiceImpl, or the cast throws
		// ClassCastException; watchPerson gives the document that this handle reads.
		this(key, session, ((PresenceServiceImpl) session.getPresenceService()).watchPerson(key));
	}

	public Person(PresentityKey key, RtcSession session, PersonDocument document) {
		this.key = key;
		this.session = session;
		this.document = document;
	}

	public PresentityKey getKey() {
		return key;
	}

	public RtcSession getSession() {
		return session;
	}

	public String getDisplayName() {
		// The getters read the document each time, so they follow the presence service's updates.
		return document.getDisplayName();
	}

	/**
	 * @return the person's status ("offline", "active", "away", "busy", "inMeeting" ...)
	 */
	public String getStatus() {
		return document.getStatus();
	}

	public String getStatusDescription() {
		return document.getStatusDescription();
	}

	public PersonContact[] getContacts() {
		return document.getContacts();
	}

	public void addListener(PresenceServicePresentityListener listener) {
		// Listeners are kept on the document, not on this handle; removeListener needs the same
		// listener object to stop them.
		document.addDocumentListener(listener);
	}

	public void removeListener(PresenceServicePresentityListener listener) {
		document.removeDocumentListener(listener);
	}
}
