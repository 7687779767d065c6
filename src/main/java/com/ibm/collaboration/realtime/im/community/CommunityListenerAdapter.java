package com.ibm.collaboration.realtime.im.community;

/**
 * A community listener that ignores every event; subclasses handle those they need.
 */
public class CommunityListenerAdapter implements CommunityListener {

	/**
	 * Each handler does nothing, so a subclass overrides only the ones it needs.
	 */
	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
	}

	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
	}

	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
	}

	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
	}
}
