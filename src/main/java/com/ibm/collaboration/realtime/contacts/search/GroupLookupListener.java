package com.ibm.collaboration.realtime.contacts.search;

/**
 * An interface notifying subscribers of 
 * a group content lookup request.
 * 
 * 
 */
public interface GroupLookupListener {	
	
	/**
	 * Handle the event generated from the group lookup request
	 * 
	 * @param event	a GroupContentLookupEvent
	 */
	void handleGroupContentLookupEvent(GroupContentLookupEvent event);
}
