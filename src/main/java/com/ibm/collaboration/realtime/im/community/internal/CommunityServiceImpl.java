/*
 * Keeps the user's communities in a map by config id, in the order they were first added, along
 * with a list of community listeners. updateCommunity adds or re-configures a community under the
 * service lock, then tells the listeners outside that lock. The lookups read the map under the
 * lock or work on a copy of it, and each fire method calls the listeners in list order.
 */
package com.ibm.collaboration.realtime.im.community.internal;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.ICommunityFilter;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The community service: the user's communities (the first one added is the default) and the
 * listeners told of their log-ins, life cycle and status.
 */
public class CommunityServiceImpl implements CommunityServiceInternal {

	/**
	 * Keyed by config id. The LinkedHashMap keeps first-insertion order, which the default lookup
	 * relies on, and a re-configured community keeps its place.
	 */
	private final Map<String, CommunityImpl> communities = new LinkedHashMap<String, CommunityImpl>();

	/**
	 * A copy-on-write list, so each fire loop walks a snapshot and a listener added or removed
	 * during a fire is not seen by that pass.
	 */
	private final List<CommunityListener> listeners = new CopyOnWriteArrayList<CommunityListener>();

	public synchronized Community getDefaultCommunity() {
		return getDefaultCommunityInternal();
	}

	public synchronized CommunityInternal getDefaultCommunityInternal() {
		// The first entry in insertion order, or null while no community has been added.
		return communities.isEmpty() ? null : communities.values().iterator().next();
	}

	public synchronized CommunityInternal getCommunityInternal(String communityId) {
		return communities.get(communityId);
	}

	public synchronized List<CommunityInternal> getAllCommunities() {
		return new ArrayList<CommunityInternal>(communities.values());
	}

	public synchronized List<CommunityInternal> getLoggedInCommunities() {
		List<CommunityInternal> result = new ArrayList<CommunityInternal>();
		for (CommunityImpl c : communities.values()) {
			if (c.isLoggedIn()) {
				result.add(c);
			}
		}
		return result;
	}

	public CommunityInternal[] getCommunitiesByHost(String host) {
		List<CommunityInternal> result = new ArrayList<CommunityInternal>();
		// Walks the copy from getAllCommunities, so the loop runs without the lock. A community
		// with no host never matches, and a null host argument matches none.
		for (CommunityInternal c : getAllCommunities()) {
			if (c.getHost() != null && c.getHost().equalsIgnoreCase(host)) {
				result.add(c);
			}
		}
		return result.toArray(new CommunityInternal[result.size()]);
	}

	public CommunityInternal[] filterCommunities(ICommunityFilter[] filters) {
		List<CommunityInternal> result = new ArrayList<CommunityInternal>();
		for (CommunityInternal c : getAllCommunities()) {
			boolean accepted = true;
			for (ICommunityFilter f : filters) {
				// A community passes only if every filter accepts it. The &= does not
				// short-circuit, so all filters are still asked after one rejects, and an empty
				// array lets every community through.
				accepted &= f.accept(c);
			}
			if (accepted) {
				result.add(c);
			}
		}
		return result.toArray(new CommunityInternal[result.size()]);
	}

	/**
	 * Add the community of these settings (lifecycle event 1), or give the one of that id the new settings (2).
	 */
	public CommunityInternal updateCommunity(CommunityConfig config) {
		CommunityImpl community;
		boolean added;
		synchronized (this) {
			community = communities.get(config.getId());
			// The lookup and the put happen in one synchronized block, so two updates of one id
			// cannot both add. A first config for an id gives added true and type 1; a later one
			// for that id gives type 2.
			added = community == null;
			if (added) {
				community = new CommunityImpl(config, this);
				communities.put(config.getId(), community);
			} else {
				community.setConfig(config);
			}
		}
		// Fired after the synchronized block ends, so listeners run without the service lock held.
		fireLifecycle(new CommunityLifecycleEvent(config.getId(), added ? 1 : 2, null));
		return community;
	}

	public void addCommunityListener(CommunityListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeCommunityListener(CommunityListener listener) {
		listeners.remove(listener);
	}

	void fireLogin(CommunityLoginEvent event) {
		for (CommunityListener l : listeners) {
			l.handleCommunityLoginEvent(event);
		}
	}

	void fireStatus(CommunityStatusEvent event) {
		for (CommunityListener l : listeners) {
			l.handleCommunityStatusEvent(event);
		}
	}

	private void fireLifecycle(CommunityLifecycleEvent event) {
		for (CommunityListener l : listeners) {
			l.handleCommunityLifecycleEvent(event);
		}
	}
}
