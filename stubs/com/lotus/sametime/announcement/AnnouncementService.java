/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.announcement;

import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.comparch.StandInServer;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUserInstance;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The announcement component: sends announcements to users and receives theirs. */
public class AnnouncementService {

	private static final String COMP = "com.lotus.sametime.announcement.AnnouncementComp"; //$NON-NLS-1$

	private final STSession session;

	private final List<AnnouncementListener> listeners = new CopyOnWriteArrayList<AnnouncementListener>();

	AnnouncementService(STSession session) {
		this.session = session;
	}

	public void addAnnouncementListener(AnnouncementListener listener) {
		listeners.add(listener);
	}

	public void removeAnnouncementListener(AnnouncementListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Send the text to every login of the given users.
	 */
	public void sendAnnouncement(STObject[] to, boolean responseAllowed, String text) {
		STBase me = (STBase) session.getCompApi("com.lotus.sametime.community.STBase"); //$NON-NLS-1$
		StandInServer server = me.getServer();
		if (server == null) {
			return;
		}
		STUserInstance sender = me.getLogin().getMyUserInstance();
		for (STObject target : to) {
			for (STBase login : server.getLogins(target.getId().getId())) {
				AnnouncementService other = (AnnouncementService) login.getSession().getCompApi(COMP);
				if (other != null) {
					other.received(new AnnouncementEvent(other, sender, text, responseAllowed));
				}
			}
		}
	}

	private void received(final AnnouncementEvent e) {
		session.dispatch(() -> {
			for (AnnouncementListener l : listeners) {
				l.announcementReceived(e);
			}
		});
	}
}
