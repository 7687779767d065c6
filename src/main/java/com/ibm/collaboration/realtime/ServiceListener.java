package com.ibm.collaboration.realtime;

/**
 * Told when the session's presence service goes down or comes back.
 */
public interface ServiceListener {

	void presenceServiceUp();

	/**
	 * Only the presence service is reported; the other services' state isn't told here.
	 */
	void presenceServiceDown();
}
