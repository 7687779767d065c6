/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.community;

/** Told when the session logs in or out. */
public interface LoginListener {

	void loggedIn(LoginEvent event);

	void loggedOut(LoginEvent event);
}
