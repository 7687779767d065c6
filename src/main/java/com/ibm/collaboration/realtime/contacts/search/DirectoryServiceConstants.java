package com.ibm.collaboration.realtime.contacts.search;

/**
 * Key under which the host name is stored in session properties.
 */
public class DirectoryServiceConstants {
	
	/**
	 * Property Key name corresponding to the host.
	 */
	public static final String KEY_HOST = "session_host";
	
}
