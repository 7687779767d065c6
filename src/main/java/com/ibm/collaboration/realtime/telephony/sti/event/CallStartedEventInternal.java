package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * This class is used in the STI server to instantiate event objects
 * that will communicate it to STI clients.
 */

public interface CallStartedEventInternal extends CallStartedEvent, STIEventInternal {
	/**
	 * Ties the started call to the request that caused it.
	 */
	public void setRequestId(Integer requestId);
	public void setCallId(String callId);	
	public void setNormalizedCalledAddressUri(String calledAddressUri);
}
