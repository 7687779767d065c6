/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.im;

/** Told when another user opens a conversation with this session. */
public interface ImServiceListener {

	void imReceived(ImEvent event);
}
