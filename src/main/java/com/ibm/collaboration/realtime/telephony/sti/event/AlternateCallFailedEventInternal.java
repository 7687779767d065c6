package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * This class is used in the STI server to instantiate event objects
 * that will communicate it to STI clients.
 */

public interface AlternateCallFailedEventInternal extends AlternateCallFailedEvent, CallEventInternal {
	/**
	 * Sets the value returned by getReason.
	 */
	public void setReason(int reason);
}
