package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * This class is used in the STI server to instantiate event objects
 * that will communicate it to STI clients.
 */

public interface CallInfoEventInternal extends CallInfoEvent, STIEventInternal {
	/**
	 * Ties this event to the request that caused it.
	 */
	public void setRequestId(Integer requestId);
}
