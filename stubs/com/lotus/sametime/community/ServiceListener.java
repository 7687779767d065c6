/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.community;

/** Told when a service the session asked about is available. */
public interface ServiceListener {

	void serviceAvailable(ServiceEvent event);
}
