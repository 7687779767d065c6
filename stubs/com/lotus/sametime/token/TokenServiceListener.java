/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.token;

/** Told of the tokens asked for. */
public interface TokenServiceListener {

	void serviceAvailable(TokenEvent event);

	void tokenGenerated(TokenEvent event);

	void generateTokenFailed(TokenEvent event);
}
