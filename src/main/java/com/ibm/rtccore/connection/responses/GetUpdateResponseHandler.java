/*
 * Passes replies to GET update requests back to the HttpRtcController. Both processResponse,
 * through preProcessResponse, and processZeroStatusCode call reduceOutstandingGets once per reply
 * before anything else. A 200 goes to processGetUpdateOKResponse, while undefined codes, unknown
 * 400 statuses and unreadable 400 bodies all go to handleUnknownErrorOccurred; 401, 403, 409 and
 * the named 400 statuses keep the base class notifications.
 */
package com.ibm.rtccore.connection.responses;

import com.ibm.rtccore.HttpRtcController;
import com.ibm.rtccore.connection.ZeroStatusResponseHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;

public class GetUpdateResponseHandler extends DefaultResponseHandler implements
		ZeroStatusResponseHandler {

	private HttpRtcController rtcController = null;
	
	private static Logger logger = Logger.getLogger(GetUpdateResponseHandler.class.getName());

	/**
	 * The controller must be non-null, because its notification center is fetched before the field
	 * is set.
	 */
	public GetUpdateResponseHandler(HttpRtcController rtcController) {
		super(rtcController.getNotificationCenter());
		this.rtcController = rtcController;
	}
	
	@Override 
	public void handleOKResponse(HttpMethod method) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(GetUpdateResponseHandler.class.getName(), "handleOKResponse"); //$NON-NLS-1$
		
		rtcController.processGetUpdateOKResponse(method);
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(GetUpdateResponseHandler.class.getName(), "handleOKResponse"); //$NON-NLS-1$
		
	}
	
	/**
	 * Runs for every status before dispatch, so each reply is reported once whatever its code.
	 */
	public void preProcessResponse(HttpMethod method) {
		//Note that we got a response
		rtcController.reduceOutstandingGets();
	}
	
	@Override
	public void handleUndefinedError(HttpMethod method) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(GetUpdateResponseHandler.class.getName(), "handleUndefinedError", method.getStatusCode()); //$NON-NLS-1$
		}
		
		rtcController.handleUnknownErrorOccurred(method.getStatusCode(), method);
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(GetUpdateResponseHandler.class.getName(), "handleUndefinedError"); //$NON-NLS-1$
	}
	
	@Override
	public void handleUnknownBadRequestError(HttpMethod method,
			String responseString, long lStatus) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(
					GetUpdateResponseHandler.class.getName(),
					"handleUnknownBadRequestError", new String[] { responseString, String.valueOf(lStatus) }); //$NON-NLS-1$

		// Only the HTTP status and the method are passed on; lStatus and the body are used just
		// for logging.
		rtcController.handleUnknownErrorOccurred(method.getStatusCode(), method);

		if (logger.isLoggable(Level.FINER))
			logger.exiting(GetUpdateResponseHandler.class.getName(),
					"handleUnknownBadRequestError"); //$NON-NLS-1$
	}

	@Override
	public void handleBadRequestException(Exception e, HttpMethod method,
			String responseString) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(GetUpdateResponseHandler.class.getName(),
					"handleBadRequestException", new String[] { responseString, String.valueOf(method.getStatusCode()) }); //$NON-NLS-1$
		
		rtcController.handleUnknownErrorOccurred(method.getStatusCode(), method);
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(GetUpdateResponseHandler.class.getName(),
					"handleBadRequestException"); //$NON-NLS-1$
	}

	/**
	 * Makes the same call as preProcessResponse, so a reply that arrives through this path is
	 * reported too.
	 */
	public void processZeroStatusCode(HttpMethod method) {
		//Note that we got a response
		rtcController.reduceOutstandingGets();
	}	
}
