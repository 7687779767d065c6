package com.ibm.collaboration.realtime.im.community;

/**
 * Told of the communities' log-ins, life cycle, services and status.
 */
public interface CommunityListener {

	/**
	 * Events from every community reach one listener; use the event's community id.
	 */
	void handleCommunityLoginEvent(CommunityLoginEvent event);

	void handleCommunityLifecycleEvent(CommunityLifecycleEvent event);

	void handleCommunityServiceEvent(CommunityServiceEvent event);

	void handleCommunityStatusEvent(CommunityStatusEvent event);
}
