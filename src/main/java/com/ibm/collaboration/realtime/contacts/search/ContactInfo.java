package com.ibm.collaboration.realtime.contacts.search;

/**
 * Contact record in search results; the id and display name come from Node, and directory
 * attributes are held in a separate DirectoryInfo.
 */
public  interface ContactInfo extends Node { 
	/**
	 * A method to return the contact's member name.
	 * 
	 * @return a string representing the member name  
	 */
	String getName();
	
	/**
	 * A method to return the contact's community Id.
	 * 
	 * @return a string representing the community Id 
	 */
	String getCommunityId();
	
	/**
	 * A method to return the contact directory information.
	 * 
	 * @return a DirectoryInfo object  
	 */
	DirectoryInfo getDirectoryInfo();	
}
