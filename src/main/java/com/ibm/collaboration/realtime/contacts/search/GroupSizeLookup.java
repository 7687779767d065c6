package com.ibm.collaboration.realtime.contacts.search;

/**
 * The GroupSizeLookup object represents a base lookup object that
 * will retrieve the size of a group.
 * 
 * 
 */
public interface GroupSizeLookup {	
	
	/**
	 * 
	 * @param groupIds String array of groups ids whose size is queried
	 */
	void queryGroupSize(String groupIds[]);
	
	/**
	 * Add a custom listener implementation to receive newly constructed lookup events.
	 * 
	 * @param listener A GroupSizeLookupListener that will handle the events generated.
	 */
	void addGroupSizeLookupListener(GroupSizeLookupListener listener);

	/**
	 * This method removes the the listener from the list of listeners 
	 * notified.
	 * 
	 * @param listener a GroupSizeLookupListener object
	 */
	void removeGroupSizeLookupListener(GroupSizeLookupListener listener);
}
