package com.ibm.collaboration.realtime.servicehub;

/**
 * Listener for events in the ServiceHub. Currently there is only
 * one event received when the ServiceHub starts up.
 *
 */
public interface ServiceHubListener {

	/**
	 * Handle an event from the ServiceHub.
	 * @param se The ServiceHubEvent
	 */
	public void handleServiceHubEvent(ServiceHubEvent se);
}
