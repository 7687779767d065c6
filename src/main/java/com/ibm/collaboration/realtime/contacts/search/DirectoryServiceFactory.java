package com.ibm.collaboration.realtime.contacts.search;

import com.ibm.collaboration.realtime.RtcSession;

/**
 * The DirectoryServiceFactory creates an instance of a DirectoryService for the
 * specified RtcSession.
 *
 */
public interface DirectoryServiceFactory {
	
	/**
	 * The service type name of the directory service factory.
	 */
	public static final String SERVICE_TYPE = DirectoryServiceFactory.class.getName();
	
	/**
	 * A method to return a DirectoryService corresponding to the 
	 * the specified RtcSession instance.
	 * 
	 * @param session the RT session
	 * @return the DirectoryService corresponding to the specified RtcSession instance.
	 */
	public DirectoryService getDirectoryService(RtcSession session);
	
}
