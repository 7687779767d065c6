/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.location;

import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.comparch.StandInServer;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STUser;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The location component: publishes the user's location to the sessions that watch the user's, and
 * reports the locations of the users this session watches.
 */
public class LocationService implements LoginListener {

	private static final String COMP = "com.lotus.sametime.location.LocationComp"; //$NON-NLS-1$

	private final STSession session;

	private final List<LocationServiceListener> listeners = new CopyOnWriteArrayList<LocationServiceListener>();

	private final Set<String> watched = new CopyOnWriteArraySet<String>();

	private volatile Location myLocation;

	LocationService(STSession session) {
		this.session = session;
		getBase().addLoginListener(this);
	}

	private STBase getBase() {
		return (STBase) session.getCompApi("com.lotus.sametime.community.STBase"); //$NON-NLS-1$
	}

	public void addLocationServiceListener(LocationServiceListener listener) {
		listeners.add(listener);
	}

	public void removeLocationServiceListener(LocationServiceListener listener) {
		listeners.remove(listener);
	}

	public void loggedIn(LoginEvent event) {
		fire(0, new LocationEvent(this, null, null, STError.ST_OK));
	}

	public void loggedOut(LoginEvent event) {
		myLocation = null;
		fire(1, new LocationEvent(this, null, null, event.getReason()));
	}

	public void addWatchedUser(STUser user) {
		String id = user.getId().getId().toLowerCase();
		if (watched.add(id)) {
			StandInServer server = getBase().getServer();
			if (server != null) {
				for (STBase login : server.getLogins(id)) {
					Location l = ((LocationService) login.getSession().getCompApi(COMP)).myLocation;
					if (l != null) {
						fire(6, new LocationEvent(this, user, l, STError.ST_OK));
					}
				}
			}
		}
	}

	public void removeWatchedUser(STUser user) {
		watched.remove(user.getId().getId().toLowerCase());
	}

	public void setMyLocation(Location location) {
		myLocation = location;
		fire(2, new LocationEvent(this, getBase().getLogin().getMyUserInstance(), location, STError.ST_OK));
		publish(location);
	}

	public void removeMyLocation() {
		myLocation = null;
		fire(4, new LocationEvent(this, null, null, STError.ST_OK));
		publish(null);
	}

	private void publish(Location location) {
		StandInServer server = getBase().getServer();
		if (server == null) {
			return;
		}
		STUser me = getBase().getLogin().getMyUserInstance();
		for (STBase login : server.getLogins()) {
			LocationService other = (LocationService) login.getSession().getCompApi(COMP);
			if (other != null && other != this && other.watched.contains(me.getId().getId().toLowerCase())) {
				other.fire(location != null ? 6 : 7, new LocationEvent(other, me, location, STError.ST_OK));
			}
		}
	}

	/** kinds: 0 available, 1 unavailable, 2 my location changed, 4 my location removed, 6 changed, 7 removed */
	private void fire(final int kind, final LocationEvent e) {
		session.dispatch(() -> {
			for (LocationServiceListener l : listeners) {
				switch (kind) {
				case 0:
					l.serviceAvailable(e);
					break;
				case 1:
					l.serviceUnavailable(e);
					break;
				case 2:
					l.myLocationChanged(e);
					break;
				case 4:
					l.myLocationRemoved(e);
					break;
				case 6:
					l.locationChanged(e);
					break;
				default:
					l.locationRemoved(e);
				}
			}
		});
	}
}
