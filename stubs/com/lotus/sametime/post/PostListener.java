/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.post;

/** Told what became of a post sent. */
public interface PostListener {

	void sendToUserFailed(PostEvent event);

	void userResponded(PostEvent event);
}
