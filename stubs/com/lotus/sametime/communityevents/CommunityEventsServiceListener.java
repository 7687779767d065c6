/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.communityevents;

/** Told when the community events service is available. */
public interface CommunityEventsServiceListener {

	void serviceAvailable(CommunityEventsServiceEvent event);

	void serviceUnavailable(CommunityEventsServiceEvent event);
}
