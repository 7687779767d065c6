/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.post;

/** Told of posts (invitations) sent to the user. */
public interface PostServiceListener {

	void posted(PostEvent event);
}
