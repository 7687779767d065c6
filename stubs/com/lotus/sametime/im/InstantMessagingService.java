/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.im;

import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STUser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** The IM component: opens conversations with other users and receives those they open. */
public class InstantMessagingService {

	private final STSession session;

	private final List<ImServiceListener> listeners = new CopyOnWriteArrayList<ImServiceListener>();

	private final Set<Integer> types = new HashSet<Integer>();

	/** the conversations open in this session */
	final List<Im> ims = new CopyOnWriteArrayList<Im>();

	InstantMessagingService(STSession session) {
		this.session = session;
	}

	STSession getSession() {
		return session;
	}

	STBase getBase() {
		return (STBase) session.getCompApi("com.lotus.sametime.community.STBase"); //$NON-NLS-1$
	}

	public void addImServiceListener(ImServiceListener listener) {
		listeners.add(listener);
	}

	public void removeImServiceListener(ImServiceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Accept conversations of that type.
	 */
	public void registerImType(int imType) {
		synchronized (types) {
			types.add(imType);
		}
	}

	boolean accepts(int imType) {
		synchronized (types) {
			return types.contains(imType);
		}
	}

	public Im createIm(STUser partner, EncLevel encLevel, int imType) {
		return new Im(this, partner, imType);
	}

	public Im createIm(STUser partner, EncLevel encLevel, int imType, boolean canSendToOffline) {
		return createIm(partner, encLevel, imType);
	}

	/**
	 * The session's login ended: the server closes its conversations, each partner is told.
	 */
	public void loggedOut() {
		for (Im im : ims) {
			im.close(STError.ST_USER_LOGGED_OUT);
		}
	}

	void received(Im im) {
		final ImEvent event = new ImEvent(this, im, null, 0, 0, null, 0);
		session.dispatch(() -> {
			for (ImServiceListener l : listeners) {
				l.imReceived(event);
			}
		});
	}
}
