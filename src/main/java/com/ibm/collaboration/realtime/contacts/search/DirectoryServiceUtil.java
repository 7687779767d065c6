package com.ibm.collaboration.realtime.contacts.search;

import com.ibm.collaboration.realtime.directory.DirectoryUtil;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;

/**
 * Utility class for retrieving the DirectoryServiceFactory and other
 * directory service implementations.
 */
public class DirectoryServiceUtil {

	/**
	 * 
	 * @param community a community session (implementation)
	 * @return a DirectoryServiceFactory or null if the factory
	 * 		could not be created
	 */
	public static DirectoryServiceFactory getDirectoryServiceFactory(CommunityInternal community) {
		// Delegates to DirectoryUtil, which logs any lookup failure and returns null instead of
		// throwing.
		return DirectoryUtil.getDirectoryServiceFactory(community);
	}
	
	/**
	 * 
	 * @param communityInternal a community session (implementation)
	 * @return a DirectoryService or null if the service
	 * 		could not be created from a factory
	 */
	public static DirectoryService getDirectoryService(CommunityInternal communityInternal) {
		// Returns null when no factory is found or the factory call fails, so callers must check
		// for null.
		return DirectoryUtil.getDirectoryService(communityInternal);
	}	
}
