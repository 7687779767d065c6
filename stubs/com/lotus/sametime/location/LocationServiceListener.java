/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.location;

/** Told of the user's own location and of the watched users' locations. */
public interface LocationServiceListener {

	void serviceAvailable(LocationEvent event);

	void serviceUnavailable(LocationEvent event);

	void myLocationChanged(LocationEvent event);

	void myLocationChangeFailed(LocationEvent event);

	void myLocationRemoved(LocationEvent event);

	void myLocationRemovedFailed(LocationEvent event);

	void locationChanged(LocationEvent event);

	void locationRemoved(LocationEvent event);
}
