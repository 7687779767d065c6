/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.communityevents;

import java.util.EventObject;

/** A user logged in or out. */
public class UserLoginEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final com.lotus.sametime.core.types.STUserInstance userInstance;

	public UserLoginEvent(Object source, com.lotus.sametime.core.types.STUserInstance userInstance) {
		super(source);
		this.userInstance = userInstance;
	}

	public com.lotus.sametime.core.types.STUserInstance getUserInstance() {
		return userInstance;
	}
}
