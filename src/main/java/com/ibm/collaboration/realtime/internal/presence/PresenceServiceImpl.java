package com.ibm.collaboration.realtime.internal.presence;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.Service;
import com.ibm.collaboration.realtime.internal.meeting.ServerDocument;
import com.ibm.collaboration.realtime.internal.presence.group.PersonGroupDocument;
import com.ibm.collaboration.realtime.internal.presence.person.PersonDocument;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A session's presence service: who listens to which person and group, and the documents of the
 * persons, groups and server it watches. A protocol's service (named "XxPresenceService") subscribes
 * on its server; its documents are the classes of its package named "XxPersonDocument",
 * "XxPersonGroupDocument" and "XxServerDocument".
 */
public abstract class PresenceServiceImpl implements Service {

	private static final Logger logger = Logger.getLogger(PresenceServiceImpl.class.getName());

	protected final RtcSession _rtcSession;

	/** the listener of each watched person */
	protected final Hashtable<PresentityKey, Object> _presentityListeners = new Hashtable<PresentityKey, Object>();

	/** the listener of each watched group */
	protected final Hashtable<PresentityKey, Object> _groupListeners = new Hashtable<PresentityKey, Object>();

	/**
	 * Holds person and group keys, and set id strings, once the protocol reports the subscription
	 * made. Until then isSubscribed is false.
	 */
	private final Set<Object> subscribed = new HashSet<Object>();

	private ServerDocument server;

	protected PresenceServiceImpl(RtcSession rtcSession) {
		_rtcSession = rtcSession;
	}

	public RtcSession getRtcSession() {
		return _rtcSession;
	}

	public abstract void subscribe(PresentityKey key);

	public abstract void unsubscribe(PresentityKey key);

	public abstract void subscribeOnGroup(PresentityKey key);

	public abstract void unsubscribeGroup(PresentityKey key);

	public abstract void release();

	/**
	 * @return a new document of this protocol of that kind ("PersonDocument", ...)
	 */
	private Object newDocument(String kind) {
		// Every occurrence of "PresenceService" in the full class name is replaced. For example,
		// "x.y.XxPresenceService" with "PersonDocument" gives "x.y.XxPersonDocument".
		String name = getClass().getName().replace("PresenceService", kind); //$NON-NLS-1$
		try {
			// The document class needs a no-argument constructor that this class may call.
			return Class.forName(name).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			// Any reflective failure becomes unchecked and names the class looked for. This covers
			// a missing class, a missing constructor, or a constructor that throws.
			throw new IllegalStateException(name, e);
		}
	}

	/**
	 * @return the document of the person, made, listened to and subscribed when not watched yet
	 */
	public synchronized PersonDocument watchPerson(PresentityKey key) {
		// Whatever listener is held for the key is cast to PersonDocument. A listener of another
		// type put there by addPresentityListener makes this throw.
		PersonDocument doc = (PersonDocument) _presentityListeners.get(key);
		if (doc == null) {
			doc = (PersonDocument) newDocument("PersonDocument"); //$NON-NLS-1$
			// The document has its key and session before it is registered and subscribed.
			doc.init(key, _rtcSession);
			addPresentityListener(key, doc);
			subscribe(key);
		}
		return doc;
	}

	/**
	 * @return the document of the group, made, listened to and subscribed when not watched yet
	 */
	public synchronized PersonGroupDocument watchGroup(PresentityKey key) {
		PersonGroupDocument doc = (PersonGroupDocument) _groupListeners.get(key);
		if (doc == null) {
			doc = (PersonGroupDocument) newDocument("PersonGroupDocument"); //$NON-NLS-1$
			doc.init(key, _rtcSession);
			addGroupListener(key, doc);
			subscribeOnGroup(key);
		}
		return doc;
	}

	/**
	 * @return the document of the server's attributes
	 */
	public synchronized ServerDocument getServer() {
		// Made once per service on first use. It is not subscribed here; callers call subscribe on
		// it.
		if (server == null) {
			server = (ServerDocument) newDocument("ServerDocument"); //$NON-NLS-1$
			server.init(this);
		}
		return server;
	}

	/**
	 * Stop watching the person.
	 */
	public synchronized void unwatchPerson(PresentityKey key) {
		// Unwatching a person who is not watched does nothing. Unsubscribe is sent before the
		// listener and the subscribed mark are dropped.
		if (_presentityListeners.containsKey(key)) {
			unsubscribe(key);
			removePresentityListener(key);
		}
	}

	public synchronized void addPresentityListener(PresentityKey key, Object listener) {
		_presentityListeners.put(key, listener);
	}

	public synchronized void removePresentityListener(PresentityKey key) {
		// Also clears the subscribed mark, so isSubscribed reports false afterwards.
		_presentityListeners.remove(key);
		subscribed.remove(key);
	}

	public synchronized void addGroupListener(PresentityKey key, Object listener) {
		_groupListeners.put(key, listener);
	}

	public synchronized void removeGroupListener(PresentityKey key) {
		_groupListeners.remove(key);
		subscribed.remove(key);
	}

	/**
	 * @return true when the subscription of the person, group or set was made
	 */
	public synchronized boolean isSubscribed(Object keyOrSetId) {
		// Takes a PresentityKey for a person or group, or a String set id.
		return subscribed.contains(keyOrSetId);
	}

	protected synchronized void sendSubscribedPresentity(PresentityKey key) {
		subscribed.add(key);
		logger.log(Level.FINER, "subscribed {0}", key); //$NON-NLS-1$
	}

	protected synchronized void sendSubscribedGroup(PresentityKey key) {
		subscribed.add(key);
		logger.log(Level.FINER, "subscribed group {0}", key); //$NON-NLS-1$
	}

	protected synchronized void sendSubscribedSet(String setId) {
		subscribed.add(setId);
		logger.log(Level.FINER, "subscribed set {0}", setId); //$NON-NLS-1$
	}

	protected synchronized void sendRemovedFromSet(String setId) {
		subscribed.remove(setId);
		logger.log(Level.FINER, "removed from set {0}", setId); //$NON-NLS-1$
	}

	/**
	 * The presence service went down: the person documents forget what they knew.
	 */
	public synchronized void serviceDown() {
		// Only person documents are told; group documents and other listeners are skipped.
		for (Object listener : _presentityListeners.values()) {
			if (listener instanceof PersonDocument) {
				((PersonDocument) listener).serviceDown();
			}
		}
	}
}
