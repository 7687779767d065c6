/*
 * Keeps a duplicate-free list of media listeners and calls each listener, in the order it was
 * added, with every event fired.
 */
package com.ibm.collaboration.realtime.telephony.media;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the media events of all calls to the registered listeners.
 */
public class MediaEventManager {
	private final List<MediaEventListener> listeners = new CopyOnWriteArrayList<MediaEventListener>();

	public void addListener(MediaEventListener listener) {
		// A listener already in the list, by equals, is not added again, so it hears each event
		// once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(MediaEventListener listener) {
		listeners.remove(listener);
	}

	public void fireMediaEvent(MediaEvent event) {
		// The copy-on-write list lets listeners be added or removed while this loop runs, and the
		// loop still visits the listeners present when it began.
		for (MediaEventListener listener : listeners) {
			listener.mediaEventReceived(event);
		}
	}
}
