package com.ibm.collaboration.realtime.directory;

import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.directory.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Utility class for retrieving the DirectoryServiceFactory and other
 * directory service implementations.
 *
 */
public class DirectoryUtil {
	
	/**
	 * The logger is named after the package, so log settings made for the package apply here.
	 */
	private static final Logger logger = Logger.getLogger(DirectoryUtil.class.getPackage().getName());

    /**
	 * 
	 * @param community a community session (implementation)
	 * @return a DirectoryServiceFactory or null if the factory
	 * 		could not be created
	 */
	public static DirectoryServiceFactory getDirectoryServiceFactory(CommunityInternal community) {
		// Stays null when the service is missing or getService throws.
		DirectoryServiceFactory factory = null;
		
		// retrieve the directory service factory from the community
		try{
			// The cast fails with ClassCastException if the registered object has another type;
			// that exception is caught below and null is returned.
			factory = (DirectoryServiceFactory) community.getService(DirectoryServiceFactory.SERVICE_TYPE);
	    } catch(Exception e) {
	    	// A missing factory is logged at INFO only, because a community may simply lack the
	    	// service.
	    	if (logger.isLoggable(Level.INFO)){
	    		logger.log(Level.INFO, LogMessages.info_DirectoryUtil_0 + DirectoryServiceFactory.SERVICE_TYPE, e);
	    	}
	    }
	    
	    return factory;
	}
    
	/**
	 * 
	 * @param communityInternal a community session (implementation)
	 * @return a DirectoryService or null if the service
	 * 		could not be created from a factory
	 */
	public static DirectoryService getDirectoryService(CommunityInternal communityInternal) {
    	
		DirectoryService service = null;
    	try{
			// A null factory throws NullPointerException here, and that exception is caught below.
			// So every failure, including a missing factory, ends as a logged warning and a null
			// return.
			service = getDirectoryServiceFactory(communityInternal).getDirectoryService(communityInternal.getRtcSession());
	    } catch(Exception e) {
	    	if (logger.isLoggable(Level.WARNING)){
	    		logger.log(Level.WARNING, LogMessages.info_DirectoryUtil_1, e);
	    	}
	    }
	    // Null on any failure; callers must check before use.
	    return service;
    }
}
