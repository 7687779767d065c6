package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * This class is used in the STI server to instantiate event objects
 * that will communicate it to STI clients.
 */

public interface CallEventInternal extends CallEvent, STIEventInternal {
	/**
	 * Setters that fill the fields common to all call events.
	 */
	public void setAddressUri(String addressUri);
	public void setCallId(String callId);
	public void setIsMyConnection(boolean isMyConnection);
	public void setCausingAddressUri(String causingAddressUri);
    public void setIsOriginator(boolean isOriginator);
}
