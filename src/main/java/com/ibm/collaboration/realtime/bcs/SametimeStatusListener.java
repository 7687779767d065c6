/*
 * Callback that receives a Sametime status change as a string.
 */
package com.ibm.collaboration.realtime.bcs;

public interface SametimeStatusListener {
	
	void handleStatusChange(String status);
	
}
