package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * This class is used in the STI server to instantiate event objects
 * that will communicate it to STI clients.
 */

public interface BusyEventInternal extends BusyEvent {
	/**
	 * This interface does not extend CallEventInternal, so only the address can be set.
	 */
	public void setAddressUri(String addressUri);
	
}
