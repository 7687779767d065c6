/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.post;

import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** The post component: sends posts (such as meeting invitations) to users and receives theirs. */
public class PostService {

	private final STSession session;

	private final List<PostServiceListener> listeners = new CopyOnWriteArrayList<PostServiceListener>();

	private final Set<Integer> types = new HashSet<Integer>();

	PostService(STSession session) {
		this.session = session;
	}

	STSession getSession() {
		return session;
	}

	STBase getBase() {
		return (STBase) session.getCompApi("com.lotus.sametime.community.STBase"); //$NON-NLS-1$
	}

	public void addPostServiceListener(PostServiceListener listener) {
		listeners.add(listener);
	}

	public void removePostServiceListener(PostServiceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Receive posts of that type.
	 */
	public synchronized void registerPostType(int type) {
		types.add(type);
	}

	synchronized boolean accepts(int type) {
		return types.contains(type);
	}

	public Post createPost(int type, String title, String message, int detailsType, byte[] details, STUser[] to,
			boolean responseRequested) {
		return new Post(this, type, title, message, detailsType, details, to);
	}

	void posted(final PostEvent event) {
		session.dispatch(() -> {
			for (PostServiceListener l : listeners) {
				l.posted(event);
			}
		});
	}
}
