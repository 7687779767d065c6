package com.ibm.collaboration.realtime.presence;

/**
 * Told when something of a watched presentity (person or server) changes.
 */
public interface PresenceServicePresentityListener {

	void contentChanged(PresenceServicePresentityEvent event);
}
