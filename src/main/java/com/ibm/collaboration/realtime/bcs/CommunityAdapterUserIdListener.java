package com.ibm.collaboration.realtime.bcs;

/**
 * Simple adapter listener for client side use, notified when the
 * userId becomes available.
 *
 */
public class CommunityAdapterUserIdListener {
	
	/**
	 * The userId is available
	 */
	public void userIdAvailable() {
	}
}
