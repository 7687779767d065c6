/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.awareness;

import com.lotus.sametime.core.comparch.StandInServer;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STServer;
import com.lotus.sametime.core.types.STUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The users (and servers, groups) a session watches. A user added is reported at once; after that the
 * server reports each change of the user's status and attributes. A server added is told with its attributes.
 */
public class WatchList {

	private final AwarenessService service;

	private final Set<STObject> items = new CopyOnWriteArraySet<STObject>();

	private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<StatusListener>();

	private final List<AttributeListener> attrListeners = new CopyOnWriteArrayList<AttributeListener>();

	/** the attributes last reported per user id */
	private final Map<String, Map<Integer, STExtendedAttribute>> reported = new HashMap<String, Map<Integer, STExtendedAttribute>>();

	WatchList(AwarenessService service) {
		this.service = service;
	}

	public void addStatusListener(StatusListener listener) {
		statusListeners.add(listener);
	}

	public void removeStatusListener(StatusListener listener) {
		statusListeners.remove(listener);
	}

	public void addAttrListener(AttributeListener listener) {
		attrListeners.add(listener);
	}

	public void removeAttrListener(AttributeListener listener) {
		attrListeners.remove(listener);
	}

	public void addItem(STObject item) {
		addItems(new STObject[] { item });
	}

	/**
	 * Watch the items; the users among them are reported at once.
	 */
	public void addItems(STObject[] newItems) {
		StandInServer server = service.getServer();
		for (STObject item : newItems) {
			if (items.add(item) && item instanceof STUser && server != null) {
				String id = item.getId().getId();
				report(server, id);
			} else if (item instanceof STServer && server != null) {
				reportServer(item, service.filter(server.getAttributes()));
			}
		}
	}

	public void removeItem(STObject item) {
		removeItems(new STObject[] { item });
	}

	public void removeItems(STObject[] oldItems) {
		for (STObject item : oldItems) {
			items.remove(item);
			synchronized (reported) {
				reported.remove(item.getId().getId().toLowerCase());
			}
		}
	}

	/**
	 * Stop watching everything.
	 */
	public void reset() {
		items.clear();
		synchronized (reported) {
			reported.clear();
		}
	}

	boolean holds(String userId) {
		for (STObject item : items) {
			if (item instanceof STUser && item.getId().getId().equalsIgnoreCase(userId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tell the attribute listeners the server's attributes.
	 */
	private void reportServer(final STObject server, final STExtendedAttribute[] attributes) {
		if (attributes.length == 0) {
			return;
		}
		final AttributeEvent e = new AttributeEvent(this, server, attributes, attributes[0].getKey(), STError.ST_OK);
		service.getSession().dispatch(() -> {
			for (AttributeListener l : attrListeners) {
				l.attrChanged(e);
			}
		});
	}

	/**
	 * Tell the listeners the user's status, the attributes that changed and those removed since the last report.
	 * The state is read and its event queued under one lock, so a state read before a change is not delivered
	 * after the change's own report.
	 */
	void report(StandInServer server, String userId) {
		final List<STExtendedAttribute> changed = new java.util.ArrayList<STExtendedAttribute>();
		final List<Integer> removed = new java.util.ArrayList<Integer>();
		synchronized (reported) {
			final STWatchedUser user = AwarenessService.stateOf(server, userId);
			STExtendedAttribute[] attributes = service.attributesOf(server, userId);
			Map<Integer, STExtendedAttribute> now = new HashMap<Integer, STExtendedAttribute>();
			for (STExtendedAttribute a : attributes) {
				now.put(a.getKey(), a);
			}
			Map<Integer, STExtendedAttribute> before = reported.put(user.getId().getId().toLowerCase(), now);
			for (STExtendedAttribute a : attributes) {
				STExtendedAttribute old = before == null ? null : before.get(a.getKey());
				if (old == null || !java.util.Arrays.equals(old.getValue(), a.getValue())) {
					changed.add(a);
				}
			}
			if (before != null) {
				for (Integer key : before.keySet()) {
					if (!now.containsKey(key)) {
						removed.add(key);
					}
				}
			}
			final StatusEvent status = new StatusEvent(this, new STWatchedUser[] { user }, (STGroup) null);
			service.getSession().dispatch(() -> {
				for (StatusListener l : statusListeners) {
					l.userStatusChanged(status);
				}
				if (!changed.isEmpty()) {
					AttributeEvent e = new AttributeEvent(this, user, changed.toArray(new STExtendedAttribute[changed.size()]),
							changed.get(0).getKey(), STError.ST_OK);
					for (AttributeListener l : attrListeners) {
						l.attrChanged(e);
					}
				}
				for (Integer key : removed) {
					AttributeEvent e = new AttributeEvent(this, user, new STExtendedAttribute[0], key, STError.ST_OK);
					for (AttributeListener l : attrListeners) {
						l.attrRemoved(e);
					}
				}
			});
		}
	}
}
