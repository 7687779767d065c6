/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.communityevents;

/** Told when users log in to or out of the server. */
public interface UserLoginListener {

	void userLoggedIn(UserLoginEvent event);

	void userLoggedOut(UserLoginEvent event);
}
