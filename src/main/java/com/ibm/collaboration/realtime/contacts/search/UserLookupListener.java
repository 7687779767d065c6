package com.ibm.collaboration.realtime.contacts.search;

/**
 * An interface notifying subscribers 
 * of the availability of a ContactInfo.
 * 
 *
 */
public interface UserLookupListener {	
	
	/**
	 * Handle the processing of an incoming contact information request.
	 * 
	 * @param event The UserInfoLookupEvent generated which contains the user
	 * 				information that subscribers will receive.
	 */
	void handleUserInfoLookupEvent(UserInfoLookupEvent event);
}
