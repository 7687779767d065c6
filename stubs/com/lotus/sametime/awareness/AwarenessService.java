/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.awareness;

import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.comparch.StandInServer;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.core.types.STUserStatus;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The awareness component: available while the session is logged in; keeps the user's attributes and
 * the session's watch lists, which the server tells of the watched users' status and attributes.
 */
public class AwarenessService implements LoginListener {

	private final STSession session;

	private final List<AwarenessServiceListener> listeners = new CopyOnWriteArrayList<AwarenessServiceListener>();

	private final List<MyAttributeListener> myAttrListeners = new CopyOnWriteArrayList<MyAttributeListener>();

	private final List<WatchList> watchLists = new CopyOnWriteArrayList<WatchList>();

	private final Map<Integer, STExtendedAttribute> myAttributes = new LinkedHashMap<Integer, STExtendedAttribute>();

	private int[] attrFilter = new int[0];

	private volatile boolean available;

	AwarenessService(STSession session) {
		this.session = session;
		getBase().addLoginListener(this);
	}

	private STBase getBase() {
		return (STBase) session.getCompApi("com.lotus.sametime.community.STBase"); //$NON-NLS-1$
	}

	STSession getSession() {
		return session;
	}

	public void loggedIn(LoginEvent event) {
		available = true;
		fireService(true);
	}

	public void loggedOut(LoginEvent event) {
		if (available) {
			available = false;
			fireService(false);
		}
		synchronized (myAttributes) {
			myAttributes.clear();
		}
	}

	private void fireService(final boolean up) {
		final AwarenessServiceEvent event = new AwarenessServiceEvent(this);
		session.dispatch(() -> {
			for (AwarenessServiceListener l : listeners) {
				if (up) {
					l.serviceAvailable(event);
				} else {
					l.serviceUnavailable(event);
				}
			}
		});
	}

	public boolean isServiceAvailable() {
		return available;
	}

	public void addAwarenessServiceListener(AwarenessServiceListener listener) {
		listeners.add(listener);
	}

	public void removeAwarenessServiceListener(AwarenessServiceListener listener) {
		listeners.remove(listener);
	}

	public void addMyAttributeListener(MyAttributeListener listener) {
		myAttrListeners.add(listener);
	}

	public void removeMyAttributeListener(MyAttributeListener listener) {
		myAttrListeners.remove(listener);
	}

	public void setAttrFilter(int[] keys) {
		attrFilter = keys.clone();
	}

	public void addToAttrFilter(int[] keys) {
		int[] all = new int[attrFilter.length + keys.length];
		System.arraycopy(attrFilter, 0, all, 0, attrFilter.length);
		System.arraycopy(keys, 0, all, attrFilter.length, keys.length);
		attrFilter = all;
	}

	public WatchList createWatchList() {
		WatchList list = new WatchList(this);
		watchLists.add(list);
		return list;
	}

	/**
	 * Set one of the user's attributes; the users who watch the user are told.
	 */
	public void changeMyAttr(STExtendedAttribute attribute) {
		synchronized (myAttributes) {
			myAttributes.put(attribute.getKey(), attribute);
		}
		fireMyAttr(new AttributeEvent(this, null, new STExtendedAttribute[] { attribute }, attribute.getKey(),
				STError.ST_OK), true);
		notifyServer();
	}

	public void removeMyAttr(int key) {
		synchronized (myAttributes) {
			myAttributes.remove(key);
		}
		fireMyAttr(new AttributeEvent(this, null, new STExtendedAttribute[0], key, STError.ST_OK), false);
		notifyServer();
	}

	private void notifyServer() {
		StandInServer server = getBase().getServer();
		if (server != null) {
			server.userChanged(getBase().getLogin().getMyUserInstance().getId().getId());
		}
	}

	private void fireMyAttr(final AttributeEvent event, final boolean changed) {
		session.dispatch(() -> {
			for (MyAttributeListener l : myAttrListeners) {
				if (changed) {
					l.myAttrChanged(event);
				} else {
					l.myAttrRemoved(event);
				}
			}
		});
	}

	/** @return those of the attributes that pass the filter set for this session (all when none is set) */
	STExtendedAttribute[] filter(List<STExtendedAttribute> attributes) {
		return filter(attributes, attrFilter);
	}

	private static STExtendedAttribute[] filter(java.util.Collection<STExtendedAttribute> attributes, int[] filter) {
		List<STExtendedAttribute> result = new java.util.ArrayList<STExtendedAttribute>();
		for (STExtendedAttribute a : attributes) {
			if (filter.length == 0 || contains(filter, a.getKey())) {
				result.add(a);
			}
		}
		return result.toArray(new STExtendedAttribute[result.size()]);
	}

	/**
	 * @return the user's attributes that pass the filter set for this session (all when none is set)
	 */
	STExtendedAttribute[] getMyAttributes(int[] filter) {
		synchronized (myAttributes) {
			return filter(myAttributes.values(), filter);
		}
	}

	private static boolean contains(int[] keys, int key) {
		for (int k : keys) {
			if (k == key) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The server tells that a user's status or attributes changed: the watch lists holding the user
	 * are told the user's state now.
	 */
	public void userChanged(StandInServer server, String userId) {
		if (!available) {
			return;
		}
		for (WatchList list : watchLists) {
			if (list.holds(userId)) {
				list.report(server, userId);
			}
		}
	}

	/**
	 * @return the user as watched: the status of the user's latest login, or offline
	 */
	static STWatchedUser stateOf(StandInServer server, String userId) {
		List<STBase> logins = server.getLogins(userId);
		if (logins.isEmpty()) {
			String[] user = server.findUser(userId);
			return new STWatchedUser(new com.lotus.sametime.core.types.STLoginId(userId, ""), new STId(userId, ""), //$NON-NLS-1$ //$NON-NLS-2$
					user == null ? userId : user[2], null, null, new STUserStatus(0, 0, ""), null); //$NON-NLS-1$
		}
		STBase last = logins.get(logins.size() - 1);
		STUserInstance me = last.getLogin().getMyUserInstance();
		return new STWatchedUser(me.getLoginId(), me.getId(), me.getDisplayName(), me.getAddress(), me.getServer(),
				last.getLogin().getMyStatus(), null);
	}

	STExtendedAttribute[] attributesOf(StandInServer server, String userId) {
		List<STBase> logins = server.getLogins(userId);
		if (logins.isEmpty()) {
			return new STExtendedAttribute[0];
		}
		Object other = logins.get(logins.size() - 1).getSession().getCompApi("com.lotus.sametime.awareness.AwarenessComp"); //$NON-NLS-1$
		return other == null ? new STExtendedAttribute[0] : ((AwarenessService) other).getMyAttributes(attrFilter);
	}

	StandInServer getServer() {
		return getBase().getServer();
	}
}
