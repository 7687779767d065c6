package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Finds the live-name service of the service hub. */
public class LiveNameServiceUtil {

	private static final Logger logger = Logger.getLogger(LiveNameServiceUtil.class.getName());

	private LiveNameServiceUtil() {
	}

	/** @return the registered live-name service, or null when there is none */
	public static LiveNameService getLiveNameService() {
		try {
			return (LiveNameService) ServiceHub.getService(LiveNameService.SERVICE_TYPE);
		} catch (ServiceException e) {
			// A missing service is logged only at FINE and reported as null, so every caller has
			// to check for null.
			logger.log(Level.FINE, e.getMessage(), e);
			return null;
		}
	}
}
