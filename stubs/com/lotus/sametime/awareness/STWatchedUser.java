/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.awareness;

import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STLoginId;
import com.lotus.sametime.core.types.STServer;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.core.types.STUserStatus;

import java.net.InetAddress;

/** A watched user as the server last reported: status, group and icon. */
public class STWatchedUser extends STUserInstance {

	private final STUserStatus status;

	private final STGroup group;

	public STWatchedUser(STLoginId loginId, STId userId, String name, InetAddress address, STServer server,
			STUserStatus status, STGroup group) {
		super(loginId, (short) 0, userId, name, "", address, server); //$NON-NLS-1$
		this.status = status;
		this.group = group;
	}

	public STUserStatus getStatus() {
		return status;
	}

	public STGroup getGroup() {
		return group;
	}

	/**
	 * @return the URL of the user's network icon; the in-process community has none
	 */
	public String getIconUrl() {
		return null;
	}
}
