package com.ibm.collaboration.realtime.servicehub;

/**
 * Listener for ServiceHub service events.
 */
public interface ServiceListener {

	/**
	 * Handle an event from the ServiceHub.
	 * @param se The ServiceEvent.
	 */
	public void handleServiceEvent(ServiceEvent se);
}
