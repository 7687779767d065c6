/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.awareness;

/** Told of the status of the users a watch list holds. */
public interface StatusListener {

	void userStatusChanged(StatusEvent event);

	void groupCleared(StatusEvent event);
}
