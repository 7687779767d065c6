/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.capability;

import com.lotus.sametime.awareness.STWatchedUser;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.comparch.StandInServer;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The capability component: publishes the user's capabilities (id to value) and reports those of the
 * users this session subscribed to, per login of theirs.
 */
public class CapabilityService implements LoginListener {

	private static final String COMP = "com.lotus.sametime.capability.CapabilityComp"; //$NON-NLS-1$

	private final STSession session;

	/** the session's community component, kept: an unloaded session (a log-out) no longer names it */
	private final STBase base;

	private final List<CapabilitiesServiceListener> listeners = new CopyOnWriteArrayList<CapabilitiesServiceListener>();

	private final Map<Integer, byte[]> mine = new ConcurrentHashMap<Integer, byte[]>();

	/** subscriptions: user id (lower case) to capability ids; my own under "" */
	private final Map<String, Set<Integer>> subscriptions = new ConcurrentHashMap<String, Set<Integer>>();

	CapabilityService(STSession session) {
		this.session = session;
		base = (STBase) session.getCompApi("com.lotus.sametime.community.STBase"); //$NON-NLS-1$
		base.addLoginListener(this);
	}

	private STBase getBase() {
		return base;
	}

	public void addCapabilitiesServiceListener(CapabilitiesServiceListener listener) {
		listeners.add(listener);
	}

	public void removeCapabilitiesServiceListener(CapabilitiesServiceListener listener) {
		listeners.remove(listener);
	}

	public void loggedIn(LoginEvent event) {
		fire(0, new CapabilityEvent(this, null, 0, null, null, STError.ST_OK));
	}

	public void loggedOut(LoginEvent event) {
		mine.clear();
		fire(1, new CapabilityEvent(this, null, 0, null, null, event.getReason()));
	}

	public void setMyCapability(Integer id, byte[] value) {
		mine.put(id, value);
		publish(id);
	}

	public void removeMyCapability(Integer id) {
		mine.remove(id);
		publish(id);
	}

	public void subscribeToMyCapability(Integer id) {
		subscribe("", id); //$NON-NLS-1$
		STBase base = getBase();
		if (base.getLogin() != null) {
			report(base.getLogin().getMyUserInstance(), id, false);
		}
	}

	public void subscribeToUserCapability(STUser user, Integer id) {
		subscribe(user.getId().getId().toLowerCase(), id);
		report(user, id, false);
	}

	public void subscribeToGroupCapability(STGroup group, Integer id) {
		subscribe(group.getId().getId().toLowerCase(), id);
	}

	public void unSubscribeFromUser(STUser user) {
		subscriptions.remove(user.getId().getId().toLowerCase());
	}

	public void unSubscribeFromGroup(STGroup group) {
		subscriptions.remove(group.getId().getId().toLowerCase());
	}

	private void subscribe(String key, Integer id) {
		subscriptions.computeIfAbsent(key, k -> new CopyOnWriteArraySet<Integer>()).add(id);
	}

	/**
	 * Tell every session subscribed to the capability of this user (this one too, when subscribed to its own).
	 */
	private void publish(Integer id) {
		StandInServer server = getBase().getServer();
		if (server == null) {
			return;
		}
		STUserInstance me = getBase().getLogin().getMyUserInstance();
		String key = me.getId().getId().toLowerCase();
		for (STBase login : server.getLogins()) {
			CapabilityService other = (CapabilityService) login.getSession().getCompApi(COMP);
			if (other == null) {
				continue;
			}
			Set<Integer> ids = other.subscriptions.get(other == this ? "" : key); //$NON-NLS-1$
			if (ids != null && ids.contains(id)) {
				other.report(me, id, true);
			}
		}
	}

	/**
	 * Report the capability's value at each login of the user; when none has it, report it removed if
	 * it changed, else nothing.
	 */
	private void report(STUser user, int id, boolean changed) {
		StandInServer server = getBase().getServer();
		if (server == null) {
			return;
		}
		List<Capability> caps = new ArrayList<Capability>();
		for (STBase login : server.getLogins(user.getId().getId())) {
			CapabilityService other = (CapabilityService) login.getSession().getCompApi(COMP);
			byte[] value = other == null ? null : other.mine.get(id);
			if (value != null) {
				caps.add(new Capability(login.getLogin().getMyUserInstance().getLoginId(), value));
			}
		}
		STWatchedUser watched = new STWatchedUser(null, user.getId(), user.getDisplayName(), null, null, null, null);
		CapabilityEvent e = new CapabilityEvent(this, watched, id, caps.toArray(new Capability[caps.size()]),
				caps.isEmpty() ? null : caps.get(0).getValue(), STError.ST_OK);
		if (!caps.isEmpty() || changed) {
			fire(caps.isEmpty() ? 3 : 2, e);
		}
	}

	/** kinds: 0 available, 1 unavailable, 2 changed, 3 removed */
	private void fire(final int kind, final CapabilityEvent e) {
		session.dispatch(() -> {
			for (CapabilitiesServiceListener l : listeners) {
				switch (kind) {
				case 0:
					l.capabilityServiceAvailable(e);
					break;
				case 1:
					l.capabilityServiceUnavailable(e);
					break;
				case 2:
					l.capabilityChanged(e);
					break;
				default:
					l.capabilityRemoved(e);
				}
			}
		});
	}
}
