/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.communityevents;

import java.util.EventObject;

/** The community events service became available or unavailable. */
public class CommunityEventsServiceEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public CommunityEventsServiceEvent(Object source) {
		super(source);
	}
}
