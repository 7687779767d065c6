package com.ibm.collaboration.realtime.capability;

/**
 * This listener will track changes in the available capabilities. Events CapabilityEvents will be reported to this listener
 * whenever the available capabilities of the client change.
 * 
 * 
 * @see ICapabilityService
 * @see CapabilityEvent
 */
public interface ICapabilityListener 
{
	/**
	 * This method will be called from the ICapabilityService to notify clients of the current
	 * capability or capabilities that have been updated.
	 * 
	 * @param evt
	 */
	public void handleCapabilityEvent(CapabilityEvent evt);
	
}
