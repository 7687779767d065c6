/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.awareness;

import com.lotus.sametime.core.types.STGroup;

import java.util.EventObject;

/** The status of watched users (of a group, when one is given). */
public class StatusEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final STWatchedUser[] watchedUsers;

	private final STGroup group;

	public StatusEvent(Object source, STWatchedUser[] watchedUsers, STGroup group) {
		super(source);
		this.watchedUsers = watchedUsers;
		this.group = group;
	}

	public STWatchedUser[] getWatchedUsers() {
		return watchedUsers;
	}

	public STGroup getGroup() {
		return group;
	}
}
