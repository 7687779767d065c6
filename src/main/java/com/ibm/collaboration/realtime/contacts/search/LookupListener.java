package com.ibm.collaboration.realtime.contacts.search;

/**
 * An abstraction of the events generated from lookups
 *
 *
 */
public interface LookupListener {	
	
	/**
	 * Handle a particular lookup event.
	 * 
	 * @param event A LookupEvent that needs to be handled for processing incoming lookup results.
	 */
	void handleLookupEvent(LookupEvent event);
}
