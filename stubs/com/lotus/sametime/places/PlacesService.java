/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.places;

import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;

/** The places component: places (n-way chats, meetings) that several users enter. */
public class PlacesService {

	private final STSession session;

	PlacesService(STSession session) {
		this.session = session;
	}

	STSession getSession() {
		return session;
	}

	STBase getBase() {
		return (STBase) session.getCompApi("com.lotus.sametime.community.STBase"); //$NON-NLS-1$
	}

	/**
	 * @return the session's handle on the place of that name (entered with {@link Place#enter(String, short, boolean)})
	 */
	public Place createPlace(String name, String displayName, EncLevel encLevel, int placeType, short persistence) {
		return new Place(this, name, displayName);
	}
}
