/*
 * Reports the result of a posted update to an optional RequestHandler callback. A 200 calls
 * success(); undefined codes, unknown 400 statuses and unreadable 400 bodies call error with the
 * HTTP status and body, and any exception from error is logged as a warning instead of leaving the
 * handler. With a null requestHandler these cases only log, while 401, 403, 409 and the named 400
 * statuses still post the base class notifications.
 */
package com.ibm.rtccore.connection.responses;

import com.ibm.rtc.web.core.strings.LogMessages;
import com.ibm.rtccore.RequestHandler;
import com.ibm.rtccore.connection.HttpClientUtils;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;
import org.eclipse.osgi.util.NLS;

public class PostUpdateResponseHandler extends DefaultResponseHandler {

	/**
	 * May be null; every use below checks it first.
	 */
	RequestHandler requestHandler = null;

	private static Logger logger = Logger.getLogger(PostUpdateResponseHandler.class.getName());
	
	public PostUpdateResponseHandler(NotificationCenter notificationCenter, RequestHandler requestHandler) {
		super(notificationCenter);

		this.requestHandler = requestHandler;
	}
	
	@Override 
	public void handleOKResponse(HttpMethod method) {
		// Unlike the error paths, success() is not inside a try, so an exception from it
		// propagates out of processResponse.
		if (requestHandler != null) {
			requestHandler.success();			
		}
	}
	
	@Override
	public void handleUndefinedError(HttpMethod method) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PostUpdateResponseHandler.class.getName(), "handleUndefinedError", method.getStatusCode()); //$NON-NLS-1$
		}

		// The base class gives undefined codes no body, so it is read here before calling error.
		String responseString = HttpClientUtils.getResponseAsString(method);
		try {
			if (requestHandler != null) {
				requestHandler.error(method.getStatusCode(), responseString);			
			}
		} catch (Exception e) {
			// Catching Exception keeps a failing callback from stopping the handler; the warning
			// names the request path and the callback.
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(NLS.bind(LogMessages.warning_POST_UPDATE_FAILURE,
						method.getPath(), requestHandler));
			}
		}
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(PostUpdateResponseHandler.class.getName(), "handleUndefinedError"); //$NON-NLS-1$
	}
	
	@Override
	public void handleUnknownBadRequestError(HttpMethod method,
			String responseString, long lStatus) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(
					PostUpdateResponseHandler.class.getName(),
					"handleUnknownBadRequestError", new String[] { responseString, String.valueOf(lStatus) }); //$NON-NLS-1$

		try {
			if (requestHandler != null) {
				requestHandler.error(method.getStatusCode(), responseString);			
			}
		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(NLS.bind(LogMessages.warning_POST_UPDATE_FAILURE,
						method.getPath(), requestHandler));
			}
		}
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(PostUpdateResponseHandler.class.getName(),
					"handleUnknownBadRequestError"); //$NON-NLS-1$
	}

	@Override
	public void handleBadRequestException(Exception e, HttpMethod method,
			String responseString) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(PostUpdateResponseHandler.class.getName(),
					"handleBadRequestException", new String[] { responseString, String.valueOf(method.getStatusCode()) }); //$NON-NLS-1$

		try {
			if (requestHandler != null) {
				// responseString may be null here when the 400 reply had no body.
				requestHandler.error(method.getStatusCode(), responseString);			
			}
		} catch (Exception e2) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(NLS.bind(LogMessages.warning_POST_UPDATE_FAILURE,
						method.getPath(), requestHandler));
			}
		}
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(PostUpdateResponseHandler.class.getName(),
					"handleBadRequestException"); //$NON-NLS-1$
	}
	

}
