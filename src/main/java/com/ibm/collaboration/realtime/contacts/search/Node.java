package com.ibm.collaboration.realtime.contacts.search;

/**
 * Shared base of contacts and groups, so group member arrays can hold either kind.
 */
public  interface Node {
	
	/**
	 * A method to return the unique Id of the node.
	 * 
	 * @return a string representing unique id
	 */
	String getId();
	
	/**
	 * A method to return a human readable display name of the node.
	 * 
	 * @return a string representing names
	 */
	String getDisplayName();
	
	/** set the display name
	 * @param name
	 */
	public void setDisplayName(String name);
}
