/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.location;

import com.lotus.sametime.core.types.STUser;

import java.util.EventObject;

/** A location was set or removed (the id is an STError reason on failures). */
public class LocationEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final STUser user;

	private final Location location;

	private final int id;

	public LocationEvent(Object source, STUser user, Location location, int id) {
		super(source);
		this.user = user;
		this.location = location;
		this.id = id;
	}

	public STUser getSTUser() {
		return user;
	}

	public Location getLocation() {
		return location;
	}

	public int getId() {
		return id;
	}
}
