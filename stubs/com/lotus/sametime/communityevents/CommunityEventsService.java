/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.communityevents;

import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUserInstance;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The community events component: tells the session of the users and server applications that log in and out. */
public class CommunityEventsService implements LoginListener {

	private final STSession session;

	private final List<CommunityEventsServiceListener> listeners = new CopyOnWriteArrayList<CommunityEventsServiceListener>();

	private final List<UserLoginListener> userListeners = new CopyOnWriteArrayList<UserLoginListener>();

	private final List<SALoginListener> saListeners = new CopyOnWriteArrayList<SALoginListener>();

	CommunityEventsService(STSession session) {
		this.session = session;
		STBase base = (STBase) session.getCompApi("com.lotus.sametime.community.STBase"); //$NON-NLS-1$
		base.addLoginListener(this);
		if (base.isLoggedIn()) {
			loggedIn(null);
		}
	}

	public void addCommunityEventsServiceListener(CommunityEventsServiceListener listener) {
		listeners.add(listener);
	}

	public void removeCommunityEventsServiceListener(CommunityEventsServiceListener listener) {
		listeners.remove(listener);
	}

	public void addUserLoginListener(UserLoginListener listener) {
		userListeners.add(listener);
	}

	public void removeUserLoginListener(UserLoginListener listener) {
		userListeners.remove(listener);
	}

	public void addSALoginListener(SALoginListener listener) {
		saListeners.add(listener);
	}

	public void removeSALoginListener(SALoginListener listener) {
		saListeners.remove(listener);
	}

	public void loggedIn(LoginEvent event) {
		final CommunityEventsServiceEvent e = new CommunityEventsServiceEvent(this);
		session.dispatch(() -> {
			for (CommunityEventsServiceListener l : listeners) {
				l.serviceAvailable(e);
			}
		});
	}

	public void loggedOut(LoginEvent event) {
		final CommunityEventsServiceEvent e = new CommunityEventsServiceEvent(this);
		session.dispatch(() -> {
			for (CommunityEventsServiceListener l : listeners) {
				l.serviceUnavailable(e);
			}
		});
	}

	/**
	 * The server tells that a login came or went.
	 */
	public void loginChanged(final STUserInstance who, final boolean serverApp, final boolean in) {
		session.dispatch(() -> {
			if (serverApp) {
				SALoginEvent e = new SALoginEvent(this, who.getDisplayName(), who);
				for (SALoginListener l : saListeners) {
					if (in) {
						l.saLoggedIn(e);
					} else {
						l.saLoggedOut(e);
					}
				}
			} else {
				UserLoginEvent e = new UserLoginEvent(this, who);
				for (UserLoginListener l : userListeners) {
					if (in) {
						l.userLoggedIn(e);
					} else {
						l.userLoggedOut(e);
					}
				}
			}
		});
	}
}
