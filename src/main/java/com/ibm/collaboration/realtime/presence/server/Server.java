package com.ibm.collaboration.realtime.presence.server;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.internal.meeting.ServerDocument;
import com.ibm.collaboration.realtime.internal.presence.PresenceServiceImpl;
import com.ibm.collaboration.realtime.presence.PresenceServicePresentityListener;

/**
 * The community server as a session watches it: its attributes, kept by the session's presence service.
 */
public class Server {

	private final ServerDocument document;

	public Server(RtcSession session) {
		// The session's presence service must be a PresenceServiceImpl, or the cast throws; the
		// document is fetched once and kept.
		document = ((PresenceServiceImpl) session.getPresenceService()).getServer();
	}

	/**
	 * @return the attribute of that name, or null when the server has not published it
	 */
	public ServerAttribute getAttribute(String name) {
		return document.getAttribute(name);
	}

	public void subscribe() {
		document.subscribe();
	}

	public void unsubscribe() {
		document.unsubscribe();
	}

	/**
	 * Be told when an attribute changes (the event's name and value are the attribute's).
	 */
	public void addListener(PresenceServicePresentityListener listener) {
		document.addListener(listener);
	}
}
