/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.comparch;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A toolkit session: a named set of components (community, awareness, IM, places ...) that share one
 * login and one event thread.
 */
public class STSession {

	private static final Logger logger = Logger.getLogger(STSession.class.getName());

	/** component names and the classes that serve them */
	private static final Map<String, String> COMPONENTS = new HashMap<String, String>();

	static {
		String p = "com.lotus.sametime."; //$NON-NLS-1$
		String[][] comps = { { "community.STBase", "community.STBase" }, //$NON-NLS-1$ //$NON-NLS-2$
				{ "awareness.AwarenessComp", "awareness.AwarenessService" }, //$NON-NLS-1$ //$NON-NLS-2$
				{ "im.ImComp", "im.InstantMessagingService" }, //$NON-NLS-1$ //$NON-NLS-2$
				{ "places.PlacesComp", "places.PlacesService" }, //$NON-NLS-1$ //$NON-NLS-2$
				{ "post.PostComp", "post.PostService" }, //$NON-NLS-1$ //$NON-NLS-2$
				{ "token.TokenComp", "token.TokenService" }, //$NON-NLS-1$ //$NON-NLS-2$
				{ "location.LocationComp", "location.LocationService" }, //$NON-NLS-1$ //$NON-NLS-2$
				{ "capability.CapabilityComp", "capability.CapabilityService" }, //$NON-NLS-1$ //$NON-NLS-2$
				{ "filetransfer.FileTransferComp", "filetransfer.FileTransferService" }, //$NON-NLS-1$ //$NON-NLS-2$
				{ "announcement.AnnouncementComp", "announcement.AnnouncementService" }, //$NON-NLS-1$ //$NON-NLS-2$
				{ "lookup.LookupComp", "lookup.LookupService" }, //$NON-NLS-1$ //$NON-NLS-2$
				{ "communityevents.CommunityEventsComp", "communityevents.CommunityEventsService" } }; //$NON-NLS-1$ //$NON-NLS-2$
		for (String[] c : comps) {
			COMPONENTS.put(p + c[0], p + c[1]);
		}
	}

	private static final Set<String> names = new HashSet<String>();

	private final String name;

	private final DispatchingThreadPool pool;

	private final Map<String, Object> components = new HashMap<String, Object>();

	private boolean started;

	public STSession(String name) throws DuplicateObjectException {
		this(name, new DispatchingThreadPool(true));
	}

	public STSession(String name, DispatchingThreadPool pool) throws DuplicateObjectException {
		synchronized (names) {
			if (!names.add(name)) {
				throw new DuplicateObjectException(name);
			}
		}
		this.name = name;
		this.pool = pool;
	}

	public String getName() {
		return name;
	}

	/**
	 * Load the named components; names this community does not serve are skipped.
	 */
	public synchronized void loadComponents(String[] componentNames) {
		for (String comp : componentNames) {
			String cls = COMPONENTS.get(comp);
			if (cls == null || components.containsKey(comp)) {
				continue;
			}
			try {
				Constructor<?> c = Class.forName(cls).getDeclaredConstructor(STSession.class);
				c.setAccessible(true);
				components.put(comp, c.newInstance(this));
			} catch (ReflectiveOperationException e) {
				logger.log(Level.WARNING, comp, e);
			}
		}
	}

	/**
	 * @return the component of that name, or null when it is not loaded
	 */
	public synchronized Object getCompApi(String componentName) {
		return components.get(componentName);
	}

	public void start() {
		started = true;
	}

	public boolean isActive() {
		return started;
	}

	/**
	 * Stop the session: its login ends.
	 */
	public void stop() {
		started = false;
		Object base = getCompApi("com.lotus.sametime.community.STBase"); //$NON-NLS-1$
		if (base != null) {
			((com.lotus.sametime.community.STBase) base).logout();
		}
	}

	/**
	 * Drop the components and free the name.
	 */
	public void unloadSession() {
		synchronized (this) {
			components.clear();
		}
		synchronized (names) {
			names.remove(name);
		}
	}

	/**
	 * Deliver an event on the session's event thread.
	 */
	public void dispatch(Runnable event) {
		pool.execute(event);
	}
}
