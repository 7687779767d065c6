package com.ibm.collaboration.realtime.contacts.search;

/**
 * The GroupContentLookup object represents a base lookup object that
 * will retrieve details about a group including a list of members.
 * 
 *
 */
public interface GroupContentLookup extends Lookup {
	
	/**
	 * 
	 * @param groupId the unique id
	 */
	void queryGroupContent(String groupId);
	
	/**
	 * Add a custom listener implementation to receive newly constructed lookup events.
	 * 
	 * @param listener A GroupLookupListener that will handle the events generated.
	 */
	void addGroupLookupListener(GroupLookupListener listener);

	/**
	 * This method removes the the listener from the list of listeners 
	 * notified.
	 * 
	 * @param listener a GroupLookupListener object
	 */
	void removeGroupLookupListener(GroupLookupListener listener);
}
