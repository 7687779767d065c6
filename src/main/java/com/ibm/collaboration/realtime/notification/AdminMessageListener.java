package com.ibm.collaboration.realtime.notification;

/**
 * Told of messages of the server's administrator.
 */
public interface AdminMessageListener {

	/**
	 * Called for each administrator message that arrives.
	 */
	void adminMessageReceived(AdminMessageEvent event);
}
