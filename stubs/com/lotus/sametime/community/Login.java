/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.community;

import com.lotus.sametime.core.types.STServer;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.core.types.STUserStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The session's login: the user it is and the user's status. */
public class Login {

	/** the in-process server speaks protocol 30.7501, which has the capability service */
	private static final int SERVER_VERSION = (30 << 16) | 7501;

	private final STBase base;

	private final STUserInstance me;

	private volatile STUserStatus status;

	private final List<MyStatusListener> listeners = new CopyOnWriteArrayList<MyStatusListener>();

	Login(STBase base, STUserInstance me, STUserStatus status) {
		this.base = base;
		this.me = me;
		this.status = status;
	}

	/**
	 * @return the protocol version the server speaks: major in the high 16 bits, minor in the low ones
	 */
	public int getServerVersion() {
		return SERVER_VERSION;
	}

	public STServer getServer() {
		return me.getServer();
	}

	public STUserInstance getMyUserInstance() {
		return me;
	}

	public STUserStatus getMyStatus() {
		return status;
	}

	/**
	 * Change the user's status: the session's status listeners and the users who watch the user are told.
	 */
	public void changeMyStatus(STUserStatus newStatus) {
		status = newStatus;
		final MyStatusEvent event = new MyStatusEvent(this, newStatus);
		base.getSession().dispatch(() -> {
			for (MyStatusListener l : listeners) {
				l.myStatusChanged(event);
			}
		});
		base.statusChanged();
	}

	public void addMyStatusListener(MyStatusListener listener) {
		listeners.add(listener);
	}

	public void removeMyStatusListener(MyStatusListener listener) {
		listeners.remove(listener);
	}
}
