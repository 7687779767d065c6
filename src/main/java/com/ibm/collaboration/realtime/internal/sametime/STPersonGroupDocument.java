/*
 * Keeps a group's map of active person documents, keyed by presentity key, in step with presence
 * events from the awareness layer. A group snapshot rebuilds the map and publishes one snapshot
 * event. A later status change for an untracked user creates a document and publishes an online
 * event; for a tracked user it is handed to that user's existing document. Capability and
 * attribute events are routed by key to the matching document and dropped when none exists. The
 * group registers as a document listener on each document it creates.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.internal.presence.group.PersonGroupDocument;
import com.ibm.collaboration.realtime.presence.PresenceServicePresentityEvent;
import com.ibm.collaboration.realtime.presence.person.Person;
import com.lotus.sametime.awareness.STWatchedUser;
import com.lotus.sametime.location.Location;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * person group document augmented to respond to changes to presence presentity state via
 * the STPersonGroupServiceListener listener extension
 * 
 */
public class STPersonGroupDocument extends PersonGroupDocument implements
		STPersonGroupServiceListener {

	private static final Logger _logger = Logger
			.getLogger(STPersonGroupDocument.class.getName());

	/**
	 * Any call throws AssertionError; the map is filled only through the STWatchedUser-array
	 * overload further down.
	 */
	public synchronized void groupSnapshotReceived(
			PresenceServicePresentityEvent[] persons) {
		throw new AssertionError("Unreachable code");
	}

	/**
	 * Any call throws AssertionError, as with the snapshot overload above.
	 */
	public synchronized void groupMembersStatusChanged(
			PresenceServicePresentityEvent[] persons) {
		throw new AssertionError("Unreachable code");
	}

	/**
	 * Looks the user up by the key built from the STWatchedUser. An unknown user gets a new
	 * document only when its status type is not 0, and an unknown user with status type 0 is
	 * ignored. A known user's document receives the update whatever the status.
	 */
	public void userStatusChanged(STWatchedUser user) {
		_logger.entering(STPersonGroupDocument.class.getName(),
				"userStatusChanged");
		PresentityKey rtcKey = STRtcSession.createPresentityKey(user);
		STPersonDocument doc = (STPersonDocument) _activePersons.get(rtcKey);
		if (doc == null) {
			if (_logger.isLoggable(Level.FINEST))
				_logger.logp(Level.FINEST, STPersonGroupDocument.class
						.getName(), "userStatusChanged",
						"no person document for " + rtcKey.getId()
								+ " status: "
								+ user.getStatus().getStatusType());

			if (user.getStatus().getStatusType() == 0)
				return;
			doc = new STPersonDocument(user, _key, _session);
			_activePersons.put(rtcKey, doc);
			doc.addDocumentListener(this);
			Person p = new Person(rtcKey, _session, doc);
			sendOnlineEvent(p);
		} else {
			_logger.logp(Level.FINEST, STPersonGroupDocument.class.getName(),
					"userStatusChanged",
					"use existing person document for " + rtcKey.getId()
							+ "  from the active persons list");
			doc.userStatusChanged(user);
		}
	}

	public void userCapabilityChanged(String capabilityID, String capabilityVal,
			PresentityKey key, String devicePresentityId) {
		// Routes by the given key rather than by a key built from a user. An untracked key is only
		// logged at FINEST, and the event reaches no document.
		STPersonDocument doc = (STPersonDocument) _activePersons.get(key);
		if (doc == null) {
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.logp(
						Level.FINEST,
						STPersonGroupDocument.class.getName(),
						"userCapabilityChanged",
						"no person document for " + key.getId() + " in group:"
								+ devicePresentityId);
			}
		} else {
			doc.userCapabilityChanged(capabilityID, capabilityVal, key,
					devicePresentityId);
		}
	}

	public void contactsCapabilityChanged(String prefSetId,
			Hashtable<String, String> prefSetVal, PresentityKey key,
			String devicePresentityId) {
		// Same key lookup and silent drop as userCapabilityChanged.
		STPersonDocument doc = (STPersonDocument) _activePersons.get(key);
		if (doc == null) {
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.logp(
						Level.FINEST,
						STPersonGroupDocument.class.getName(),
						"contactsCapabilityChanged",
						"no person document for " + key.getId() + " in group:"
								+ devicePresentityId);
			}
		} else {
			doc.contactsCapabilityChanged(prefSetId, prefSetVal, key,
					devicePresentityId);
		}
	}

	public void userCapabilityRemoved(String capabilityID, PresentityKey key,
			String devicePresentityId) {
		STPersonDocument doc = (STPersonDocument) _activePersons.get(key);
		if (doc == null) {
			if (_logger.isLoggable(Level.FINEST))
				_logger.logp(Level.FINEST, STPersonGroupDocument.class
						.getName(), "capabilityRemoved",
						"no person document for " + key.getId() + " in group:"
								+ devicePresentityId);
		} else {
			doc.userCapabilityRemoved(capabilityID, key, devicePresentityId);
		}
	}

	public void userAttributeChanged(int attributeId, String value,
			PresentityKey key, String devicePresentityId) {
		STPersonDocument doc = (STPersonDocument) _activePersons.get(key);
		if (doc == null) {
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.logp(Level.FINEST,
						STPersonGroupDocument.class.getName(),
						"userAttributeChanged", "no person document for "
								+ key.getId() + " in group:"
								+ devicePresentityId);
			}
		} else {
			doc.userAttributeChanged(attributeId, value, key, devicePresentityId);
		}
	}

	public void userAttributeRemoved(int attributeId, PresentityKey key, String devicePresentityId) {
		STPersonDocument doc = (STPersonDocument) _activePersons.get(key);
		if (doc == null) {
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.logp(Level.FINEST,
						STPersonGroupDocument.class.getName(),
						"userAttributeRemoved", "no person document for "
								+ key.getId() + " in group:"
								+ devicePresentityId);
			}
		} else {
			doc.userAttributeRemoved(attributeId, key, devicePresentityId);
		}
	}

	/**
	 * Location events are accepted and ignored at group level.
	 */
	public void locationChanged(Location loc) {
	}

	public void locationRemoved(Location loc) {
	}

	public void groupSnapshotReceived(STWatchedUser[] users) {
		_logger.entering(STPersonGroupDocument.class.getName(),
				"groupSnapshotReceived");
		// Clearing first means that users missing from the snapshot, null entries and users with
		// status type 0 all leave no document. For users [a with status type 0, null, b with any
		// other status type], only b is kept.
		_activePersons.clear();
		for (STWatchedUser user : users) {
			if (user != null && user.getStatus().getStatusType() != 0) {
				PresentityKey key = STRtcSession.createPresentityKey(user);
				_logger.logp(Level.FINEST, STPersonGroupDocument.class
						.getName(), "groupSnapshotReceived", key.getId());
				STPersonDocument doc = new STPersonDocument(user, _key,
						_session);
				_activePersons.put(key, doc);
				doc.addDocumentListener(this);
			}
		}
		// One snapshot event is sent after the whole array is processed, even when no user
		// qualifies.
		sendSnapshotEvent(getOnlineMembers());
	}

	public void groupUsersStatusChanged(STWatchedUser[] users) {
		_logger.entering(STPersonGroupDocument.class.getName(),
				"groupUsersStatusChanged");
		// Each user goes through userStatusChanged in array order, so a new user gets its own
		// online event rather than a snapshot. An empty array does nothing.
		STWatchedUser[] userArray = users;
		int count = userArray.length;
		for (int i = 0; i < count; i++) {
			STWatchedUser person = userArray[i];
			userStatusChanged(person);
		}
	}

}
