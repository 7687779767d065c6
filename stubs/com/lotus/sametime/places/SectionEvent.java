/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.places;

import java.util.EventObject;

/** Users entered or left a section. */
public class SectionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final UserInPlace[] users;

	public SectionEvent(Object source, UserInPlace[] users) {
		super(source);
		this.users = users;
	}

	public UserInPlace[] getUsers() {
		return users;
	}

	/**
	 * @return the (first) user
	 */
	public UserInPlace getUser() {
		return users.length == 0 ? null : users[0];
	}
}
