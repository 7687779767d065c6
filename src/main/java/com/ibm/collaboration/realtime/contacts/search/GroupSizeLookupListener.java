package com.ibm.collaboration.realtime.contacts.search;

/**
 * An interface notifying subscribers 
 * of availability of a lookup request for group size.
 * 
 */
public interface GroupSizeLookupListener {	
	
	/**
	 * Handle a particular lookup event.
	 * 
	 * @param event A GroupSizeLookupEvent generated from the lookup request.
	 */
	void handleGroupSizeLookupEvent(GroupSizeLookupEvent event);
}
