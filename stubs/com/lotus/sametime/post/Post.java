/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.post;

import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.StandInServer;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A post: a titled message with details, sent to users (each of their logins that takes posts of its
 * type); each may respond.
 */
public class Post {

	private final PostService service;

	private final int type;

	private final String title;

	private final String message;

	private final int detailsType;

	private final byte[] details;

	private final STUser[] to;

	private final List<PostListener> listeners = new CopyOnWriteArrayList<PostListener>();

	/** on a post received: the post sent, and its sender */
	private Post original;

	private STUserInstance sender;

	Post(PostService service, int type, String title, String message, int detailsType, byte[] details, STUser[] to) {
		this.service = service;
		this.type = type;
		this.title = title;
		this.message = message;
		this.detailsType = detailsType;
		this.details = details;
		this.to = to;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public int getDetailsType() {
		return detailsType;
	}

	public byte[] getDetails() {
		return details;
	}

	public STUserInstance getSenderDetails() {
		return sender;
	}

	public void addPostListener(PostListener listener) {
		listeners.add(listener);
	}

	public void removePostListener(PostListener listener) {
		listeners.remove(listener);
	}

	public void send() {
		STBase me = service.getBase();
		StandInServer server = me.getServer();
		for (STUser user : to) {
			boolean reached = false;
			if (server != null) {
				for (STBase login : server.getLogins(user.getId().getId())) {
					PostService other = (PostService) login.getSession().getCompApi("com.lotus.sametime.post.PostComp"); //$NON-NLS-1$
					if (other != null && other.accepts(type)) {
						Post copy = new Post(other, type, title, message, detailsType, details, to);
						copy.original = this;
						copy.sender = me.getLogin().getMyUserInstance();
						other.posted(new PostEvent(other, copy, user, STError.ST_OK));
						reached = true;
					}
				}
			}
			if (!reached) {
				fire(new PostEvent(this, this, user, STError.ST_USER_NOT_ONLINE), false);
			}
		}
	}

	/**
	 * Respond to a post received: its sender is told.
	 */
	public void respond(int reason, String text) {
		if (original != null) {
			original.fire(new PostEvent(original, original, service.getBase().getLogin().getMyUserInstance(), reason), true);
		}
	}

	private void fire(final PostEvent e, final boolean responded) {
		service.getSession().dispatch(() -> {
			for (PostListener l : listeners) {
				if (responded) {
					l.userResponded(e);
				} else {
					l.sendToUserFailed(e);
				}
			}
		});
	}
}
