/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.communityevents;

/** Told when server applications log in to or out of the server. */
public interface SALoginListener {

	void saLoggedIn(SALoginEvent event);

	void saLoggedOut(SALoginEvent event);
}
