/*
 * Turns an HTTP status code and its finished HttpMethod into handler calls and NotificationCenter
 * events. processResponse first calls the preProcessResponse hook, then picks exactly one handler:
 * 200, 409, 401, 403 and 400 each have their own, and any other code goes to handleUndefinedError.
 * A 400 body is parsed as a JSON object and dispatched a second time on its numeric "status"
 * field. The 401, 403, 409 and known-status handlers post named notifications through the shared
 * notificationCenter; subclasses must supply the OK, unknown-status, unreadable-body and undefined
 * cases and may override the others.
 */
package com.ibm.rtccore.connection.responses;

import com.ibm.json.java.JSONObject;
import com.ibm.rtccore.connection.HttpClientUtils;
import com.ibm.rtccore.connection.ResponseHandler;
import com.ibm.rtccore.event.RtcControllerEvent;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;

public abstract class DefaultResponseHandler implements ResponseHandler {
    
    private static Logger logger = Logger.getLogger(DefaultResponseHandler.class.getName());
    /**
     * Shared with subclasses, which post their own notifications through it; set once by the
     * constructor.
     */
    protected NotificationCenter notificationCenter = null;
    
    public static final String RESPONSE_KEY_STATUS = "status"; //$NON-NLS-1$ 
    public static final long USER_JOIN_BLOCKED_STATUS = 65;
    /**
     * This and the following constants are values of the "status" field in a 400 body;
     * handleBadRequest compares lStatus against each with ==, and a match selects one
     * handle...Error method.
     */
    public static final long DOUBLE_JOIN_STATUS = 67;
    public static final long MANAGED_ROOM_STATUS = 68;
    public static final long EJECT_USER_STATUS = 69;
    public static final long END_MEETING_STATUS = 70;
    public static final long REJOIN_NEEDED_STATUS = 73;
    
    public DefaultResponseHandler(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
    
    /**
     * The statusCode argument alone chooses the branch, while the handlers build events from
     * method.getStatusCode(). Example: statusCode 404 matches none of 200, 409, 401, 403 or 400,
     * so handleUndefinedError runs; 204 or 500 go the same way.
     */
    public void processResponse(int statusCode, HttpMethod method)
    {
        if (logger.isLoggable(Level.FINER))
            logger.entering(DefaultResponseHandler.class.getName(), "processResponse", statusCode); //$NON-NLS-1$
        
        // Runs before the branch for every status, so bookkeeping a subclass puts in the hook
        // happens whichever handler follows.
        preProcessResponse(method);
        
        if(200 == statusCode) {
	        handleOKResponse(method);
	        
        } else if(409 == statusCode) {
        	/*
        	 * HTTP 409 Conflict: the supplied session password is invalid
        	 */
        	this.handleConflictError(method);
        	
        } else if(401 == statusCode) {
        	this.handleUnauthorizedError(method);
        	
        } else if (403 == statusCode) {
        	this.handleForbiddenError(method);
        	
        } else if(400 == statusCode) {
        	// Only this branch reads the JSON "status" field; the other codes never look at it.
        	this.handleBadRequest(method);
        	
        } else {
	        handleUndefinedError(method);
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(DefaultResponseHandler.class.getName(), "processResponse"); //$NON-NLS-1$
    }
    
    /**
     * Hook for subclasses; the default adds nothing, so overriders may call it or not.
     */
    public void preProcessResponse(HttpMethod method) {
    	// do nothing by default
    }
    
    // Overriding methods for specific applications
    
    public void handleForbiddenError(HttpMethod method) {
    	if (logger.isLoggable(Level.FINER))
			logger.entering(DefaultResponseHandler.class.getName(), "handleForbiddenError"); //$NON-NLS-1$
    	
    	// get the response
    	String responseString = HttpClientUtils.getResponseAsString(method);
		// json stays null when there is no body or when getResponseAsJson yields null; both leave
		// sessionId null below.
		JSONObject json = null;
		if (responseString != null) {
			json = HttpClientUtils.getResponseAsJson(responseString);
		}
    	// the session id from the response, if any
    	String sessionId = null;
    	if (json != null) {
			// The value is cast to String, so a missing key gives null and the event goes out
			// without a room id.
			sessionId = (String) (json.get("sessionId")); //$NON-NLS-1$
    	}
    	
    	if (logger.isLoggable(Level.FINE)) 
    	{
			logger.fine("FORBIDDEN (403) Error Received, Method: " + method.getPath() + ", Response String: " + responseString); //$NON-NLS-1$ //$NON-NLS-2$
		}

		//Notify that the user is forbidden from entering the session
		RtcControllerEvent e = new RtcControllerEvent(method.getStatusCode(), method, responseString);
		// Tags the event with the session id taken from the body, so listeners can tell which
		// session refused access.
		e.setRoomId(sessionId);
		notificationCenter.notify(this,"SessionAccessForbidden", e); //$NON-NLS-1$
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(DefaultResponseHandler.class.getName(), "handleForbiddenError"); //$NON-NLS-1$
    }
    
    /**
     * Reads the body and session id exactly as handleForbiddenError does, but posts
     * SessionPasswordInvalid instead of SessionAccessForbidden.
     */
    public void handleConflictError(HttpMethod method) {
    	if (logger.isLoggable(Level.FINER))
			logger.entering(DefaultResponseHandler.class.getName(), "handleConflictError"); //$NON-NLS-1$
		
    	// get the response
    	String responseString = HttpClientUtils.getResponseAsString(method);
		JSONObject json = null;
		if (responseString != null) {
			json = HttpClientUtils.getResponseAsJson(responseString);
		}
    	// the session id from the response, if any
    	String sessionId = null;
    	if (json != null) {
			sessionId = (String) (json.get("sessionId")); //$NON-NLS-1$
    	}
    	if (logger.isLoggable(Level.FINE)) 
    	{
			logger.fine("FORBIDDEN (403) Error Received, Method: " + method.getPath() + ", Response String: " + responseString); //$NON-NLS-1$ //$NON-NLS-2$
		}

		//Notify that the provided password is invalid
		RtcControllerEvent e = new RtcControllerEvent(method.getStatusCode(), method, responseString);
		e.setRoomId(sessionId);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("CONFLICT (409) Error Received, Method: " + method.getPath() + ", Response String: " + responseString); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		notificationCenter.notify(this, "SessionPasswordInvalid", e); //$NON-NLS-1$
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(DefaultResponseHandler.class.getName(), "handleConflictError"); //$NON-NLS-1$
    }
    
    /**
     * Unlike the 403 and 409 handlers, this one parses no JSON, so its SessionAccessUnauthorized
     * event carries no room id.
     */
    public void handleUnauthorizedError(HttpMethod method) {
    	if (logger.isLoggable(Level.FINER))
			logger.entering(DefaultResponseHandler.class.getName(), "handleUnauthorizedError"); //$NON-NLS-1$

    	// get the response
    	String responseString = HttpClientUtils.getResponseAsString(method);

    	if (logger.isLoggable(Level.FINE)) 
    	{
			logger.fine("UNAUTHORIZED (401) Error Received, Method: " + method.getPath() + ", Response String: " + responseString); //$NON-NLS-1$ //$NON-NLS-2$
		}

		//Notify that the user credentials are invalid
		notificationCenter.notify(this, "SessionAccessUnauthorized", new RtcControllerEvent(method.getStatusCode(), method, responseString)); //$NON-NLS-1$
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(DefaultResponseHandler.class.getName(), "handleUnauthorizedError"); //$NON-NLS-1$
    }
    
    /**
     * Routes a 400 by the body's "status" number. Example: a body {"status":67} gives lStatus 67,
     * equal to DOUBLE_JOIN_STATUS, so handleDuplicateError runs; {"status":99}, or a body without
     * the key (status 0), goes to handleUnknownBadRequestError; a null body, unparsable text or a
     * JSON array ends in handleBadRequestException.
     */
    public void handleBadRequest(HttpMethod method) {
    	if (logger.isLoggable(Level.FINER))
  			logger.entering(DefaultResponseHandler.class.getName(), "handleBadRequest"); //$NON-NLS-1$
		
		// get the response to read its status
		String responseString = HttpClientUtils.getResponseAsString(method);
		
		if (logger.isLoggable(Level.FINE)) {
		    logger.fine("BAD_REQUEST (400) Error Received, Method: " + method.getPath() + ", Response String: " + responseString); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// Starts at 0, which matches none of the named statuses, until getResponseStatus
		// overwrites it.
		long lStatus = 0;
		JSONObject json = null;
		try {
			// A missing or non-object body is reported as an IOException, which goes to
			// handleBadRequestException.
			if (responseString == null) {
				// A null body cannot be parsed, so it is turned into an IOException and handled
				// like a parse failure.
				throw new IOException("Missing response body"); //$NON-NLS-1$
			}
			try {
				// JSONObject.parse may return another JSON type, such as an array; the cast
				// failure is converted so the same catch handles it.
				json = (JSONObject)JSONObject.parse(responseString);
			} catch (ClassCastException cce) {
				throw new IOException("Response body is not a JSON object"); //$NON-NLS-1$
			}
			// getResponseStatus returns 0 when the key is absent, which falls through to the final
			// else branch.
			lStatus = getResponseStatus(json);

			if(lStatus == DOUBLE_JOIN_STATUS) {
				
				handleDuplicateError(method, responseString);
				
			} else if(lStatus == MANAGED_ROOM_STATUS) {
				
				handleManagedRoomError(method, responseString);
				
			} else if(lStatus == EJECT_USER_STATUS) {

				handleEjectUserError(method, responseString);
				
			} else if(lStatus == END_MEETING_STATUS) {

				handleEndMeetingError(method, responseString);
			
			} else if(lStatus == REJOIN_NEEDED_STATUS) {

				handleRejoinNeededError(method, responseString);
			
			} else {				
				handleUnknownBadRequestError(method, responseString, lStatus);				
			}
			
		} catch(IOException e) {
			// responseString may be null here when the body was missing.
			handleBadRequestException(e, method, responseString);
		}
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(DefaultResponseHandler.class.getName(), "handleBadRequest"); //$NON-NLS-1$
    }
    
    /**
     * This and the following error handlers each post one notification built from the method's
     * status code and the raw body, with no room id; subclasses override them to change the
     * notification name.
     */
    public void handleDuplicateError(HttpMethod method, String responseString) {
    	if (logger.isLoggable(Level.FINER))
     			logger.entering(DefaultResponseHandler.class.getName(), "handleDuplicateError"); //$NON-NLS-1$
		
		//Notify that the user has joined twice
		RtcControllerEvent e = new RtcControllerEvent(method.getStatusCode(), method, responseString);
		notificationCenter.notify(this, "DuplicateUserJoin", e);			 //$NON-NLS-1$
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(DefaultResponseHandler.class.getName(), "handleDuplicateError"); //$NON-NLS-1$
    }
    
    public void handleManagedRoomError(HttpMethod method, String responseString) 
    {
    	if (logger.isLoggable(Level.FINER))
    			logger.entering(DefaultResponseHandler.class.getName(), "handleManagedRoomError"); //$NON-NLS-1$
		
		//Notify that access to the managed session is forbidden
		RtcControllerEvent e = new RtcControllerEvent(method.getStatusCode(), method, responseString);
		notificationCenter.notify(this, "SessionManagedAccessForbidden", e); //$NON-NLS-1$
		
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(DefaultResponseHandler.class.getName(), "handleManagedRoomError"); //$NON-NLS-1$
    }
    
    public void handleEjectUserError(HttpMethod method, String responseString) {
    	if (logger.isLoggable(Level.FINER))
     			logger.entering(DefaultResponseHandler.class.getName(), "handleEjectUserError"); //$NON-NLS-1$
		
		//Notify that the user has been ejected
		RtcControllerEvent e = new RtcControllerEvent(method.getStatusCode(), method, responseString);
		notificationCenter.notify(this, "UserEjected", e);			 //$NON-NLS-1$
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(DefaultResponseHandler.class.getName(), "handleEjectUserError"); //$NON-NLS-1$
    }
    
    public void handleEndMeetingError(HttpMethod method, String responseString) {
    	if (logger.isLoggable(Level.FINER))
     			logger.entering(DefaultResponseHandler.class.getName(), "handleEndMeetingError"); //$NON-NLS-1$
		
		//Notify that the meeting has ended
		RtcControllerEvent e = new RtcControllerEvent(method.getStatusCode(), method, responseString);
		notificationCenter.notify(this, "MeetingEnded", e);			 //$NON-NLS-1$
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(DefaultResponseHandler.class.getName(), "handleEndMeetingError"); //$NON-NLS-1$
    }
    
    public void handleRejoinNeededError(HttpMethod method, String responseString) {
      if (logger.isLoggable(Level.FINER))
              logger.entering(DefaultResponseHandler.class.getName(), "handleRejoinNeededError"); //$NON-NLS-1$
      
      //Notify that the controller needs to be setup again
      RtcControllerEvent e = new RtcControllerEvent(method.getStatusCode(), method, responseString);
      notificationCenter.notify(this, "RejoinNeeded", e);       //$NON-NLS-1$
      
      if (logger.isLoggable(Level.FINER))
          logger.exiting(DefaultResponseHandler.class.getName(), "handleRejoinNeededError"); //$NON-NLS-1$
    }

    // Helpers
    
    protected long getResponseStatus(JSONObject json) {
    	// determine the error code from the status
		long lStatus = 0;
		// A missing key leaves 0; otherwise the stored value is cast to Long, so the field has to
		// parse as a JSON integer.
		if (json.containsKey(RESPONSE_KEY_STATUS)) {
			lStatus = (Long) json.get(RESPONSE_KEY_STATUS);
		}
		
		return lStatus;
    }
    
    // Overridden methods
    
    public abstract void handleOKResponse(HttpMethod method);    
    
	/**
	 * lStatus is the body's status, 0 when the field is absent; responseString is never null here,
	 * since a null body is diverted earlier.
	 */
	public abstract void handleUnknownBadRequestError(HttpMethod method, String responseString, long lStatus);

	/**
	 * e is the IOException raised for a missing, unparsable or non-object body; responseString may
	 * be null.
	 */
	public abstract void handleBadRequestException(Exception e, HttpMethod method, String responseString);
	
    /**
     * Receives every status other than 200, 400, 401, 403 and 409.
     */
    public abstract void handleUndefinedError(HttpMethod method);

}
