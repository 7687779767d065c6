/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.post;

import com.lotus.sametime.core.types.STUser;

import java.util.EventObject;

/** A post arrived, or a user it was sent to responded or could not be reached. */
public class PostEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Post post;

	private final STUser postedUser;

	private final int reason;

	public PostEvent(Object source, Post post, STUser postedUser, int reason) {
		super(source);
		this.post = post;
		this.postedUser = postedUser;
		this.reason = reason;
	}

	public Post getPost() {
		return post;
	}

	public STUser getPostedUser() {
		return postedUser;
	}

	public int getReason() {
		return reason;
	}
}
