/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.community;

import java.util.EventObject;

/** The user's own status changed. */
public class MyStatusEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final com.lotus.sametime.core.types.STUserStatus status;

	public MyStatusEvent(Object source, com.lotus.sametime.core.types.STUserStatus status) {
		super(source);
		this.status = status;
	}

	public com.lotus.sametime.core.types.STUserStatus getStatus() {
		return status;
	}
}
