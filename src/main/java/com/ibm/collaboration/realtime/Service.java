package com.ibm.collaboration.realtime;

/**
 * A service of a session (presence, meetings, notifications).
 */
public interface Service {

	/**
	 * Leads back to the session that owns this service.
	 */
	RtcSession getRtcSession();
}
