package com.ibm.collaboration.realtime;

/**
 * Told when the user's own status or location changes.
 */
public interface SelfListener {

	/**
	 * The event carries the status and description the user changed to.
	 */
	void myStatusChanged(SelfStatusEvent event);

	void myLocationChanged(SelfLocationEvent event);
}
