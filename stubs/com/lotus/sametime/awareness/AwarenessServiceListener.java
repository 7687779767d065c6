/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.awareness;

/** Told when the awareness service becomes available or unavailable. */
public interface AwarenessServiceListener {

	void serviceAvailable(AwarenessServiceEvent event);

	void serviceUnavailable(AwarenessServiceEvent event);
}
