package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * This class is used in the STI server to instantiate event objects
 * that will communicate it to STI clients.
 */

public interface CallFailedEventInternal extends CallFailedEvent, STIEventInternal {
	/**
	 * The request id may be null, as it is an Integer.
	 */
	public void setRequestId(Integer requestId);
	public void setReason(int reason);	
	public void setCalledAddressUri(String calledAddressUri);
}
