/*
 * Handles the reply to a request for joining the space named by spaceName. A 200 parses the JSON
 * body into a UserInfoObject, passes any nonce to the IHttpClientManager, unpauses the client and
 * records the join on the HttpRtcController before aborting that space's update. Undefined codes,
 * unknown 400 statuses and unreadable 400 bodies post JoinError events tagged with the space name,
 * and both the eject and end-meeting statuses post SessionRecentlyEjected. Non-200 replies are
 * also logged as warnings in preProcessResponse before dispatch.
 */
package com.ibm.rtccore.connection.responses;

import com.ibm.json.java.JSONObject;
import com.ibm.rtc.web.core.strings.LogMessages;
import com.ibm.rtccore.HttpRtcController;
import com.ibm.rtccore.UserInfoObject;
import com.ibm.rtccore.connection.HttpClientUtils;
import com.ibm.rtccore.connection.IHttpClientManager;
import com.ibm.rtccore.event.RtcControllerEvent;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;
import org.eclipse.osgi.util.NLS;

public class JoinResponseHandler extends DefaultResponseHandler {

    
    /**
     * Space this handler was created for; it tags events and is passed to the controller calls.
     */
    String spaceName = null;
    IHttpClientManager httpClientManager = null;
    HttpRtcController rtcController = null;
    
    private static Logger logger = Logger.getLogger(JoinResponseHandler.class.getName());
    
    /**
     * All three collaborators are stored without checks; the OK path dereferences
     * httpClientManager and rtcController.
     */
    public JoinResponseHandler(NotificationCenter notificationCenter, String spaceName, IHttpClientManager httpClientManager, HttpRtcController rtcController) {
    	super(notificationCenter);

        this.spaceName = spaceName;
        this.httpClientManager = httpClientManager;
        this.rtcController = rtcController;
    }
    
    /**
     * Keeps the base hook and adds a warning for any non-200 code; dispatch still follows in
     * processResponse.
     */
    public void preProcessResponse(HttpMethod method) {
        super.preProcessResponse(method);
        
        //Check if the response code is not HTTP OK
        if (method.getStatusCode() != 200)
        {
        	if (logger.isLoggable(Level.WARNING))
        		logger.warning(NLS.bind(LogMessages.warning_JOIN_UPDATE_FAILURE, method.getStatusCode()));
        }
    }

    
    @Override
    public void handleOKResponse(HttpMethod method) {

        if (logger.isLoggable(Level.FINER))
        logger.entering(JoinResponseHandler.class.getName(), "handleOKResponse"); //$NON-NLS-1$

        //Get the response and extract the user info
        String response = HttpClientUtils.getResponseAsString(method);
        UserInfoObject userInfo = null;
        // Built before parsing, so a null or empty body skips parsing and leaves an unparsed
        // object rather than null.
        userInfo = new UserInfoObject(this.spaceName);
        
        try{
               if (response != null && !response.equals("")) {
                     JSONObject jsonResponse = (JSONObject)JSONObject.parse(response);
  
                     if (jsonResponse != null) {
                            userInfo.parseUserInfo(jsonResponse);
  
                            // setRtc4webNonce is called only when the parsed reply carries a
                            // nonce.
                            if (userInfo.getRtc4webNonce() != null) {
                                   httpClientManager.setRtc4webNonce(userInfo.getRtc4webNonce());
                            }
                     }
               }
         } catch(IOException e) {
               // A parse failure sends null user info to setJoined, yet the unpause and join steps
               // that follow still run.
               userInfo = null;
         }
         
         // Resume the paused client
         this.httpClientManager.unpauseClient();
         
         //Update that we're currently in the meeting
         rtcController.setJoined(spaceName, true, userInfo);

         // The same spaceName goes to setJoined, addJoinedSpace and abortUpdate, in that order.
         rtcController.addJoinedSpace(this.spaceName);
         rtcController.abortUpdate(this.spaceName);

         if (logger.isLoggable(Level.FINER))
        	 logger.exiting(JoinResponseHandler.class.getName(), "handleOKResponse"); //$NON-NLS-1$
    }

    
    @Override
    public void handleUndefinedError(HttpMethod method) {
    	if (logger.isLoggable(Level.FINER))
    		logger.entering(JoinResponseHandler.class.getName(), "handleUndefinedError", method.getStatusCode() ); //$NON-NLS-1$
		
    	// The base class passes no body for undefined codes, so it is read here for the event.
    	String responseString = HttpClientUtils.getResponseAsString(method);
    	
    	RtcControllerEvent e = new RtcControllerEvent(method.getStatusCode(), method, responseString);
    	e.setRoomId(this.spaceName);
    	
    	notificationCenter.notify(this, "JoinError", e);        //$NON-NLS-1$
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(JoinResponseHandler.class.getName(), "handleUndefinedError"); //$NON-NLS-1$
    }
    
    
	@Override
	public void handleUnknownBadRequestError(HttpMethod method,
			String responseString, long lStatus) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(JoinResponseHandler.class.getName(),
					"handleUnknownBadRequestError", new String[] { responseString, String.valueOf(lStatus)}); //$NON-NLS-1$

		// get the response as string and return the joinError event
		String responseString2 = HttpClientUtils.getResponseAsString(method);
		// The event uses a fresh getResponseAsString read instead of the responseString argument,
		// and carries the space name as its room id.
		RtcControllerEvent e = new RtcControllerEvent(method.getStatusCode(),
				method, responseString2);
		e.setRoomId(spaceName);
        notificationCenter.notify(this, "JoinError", e);  //$NON-NLS-1$

		if (logger.isLoggable(Level.FINER))
			logger.exiting(JoinResponseHandler.class.getName(),
					"handleUnknownBadRequestError"); //$NON-NLS-1$
	}

	
	@Override
	public void handleBadRequestException(Exception e, HttpMethod method,
			String responseString) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(JoinResponseHandler.class.getName(),
					"handleBadRequestException", new String[] { responseString, String.valueOf(method.getStatusCode()) }); //$NON-NLS-1$

		// get the response as string and return the joinError event
		String responseString2 = HttpClientUtils.getResponseAsString(method);
		// As in handleUnknownBadRequestError, the body is read again, and the exception e is not
		// put in the event.
		RtcControllerEvent e2 = new RtcControllerEvent(method.getStatusCode(),
				method, responseString2);
		e2.setRoomId(spaceName);
        notificationCenter.notify(this, "JoinError", e2);        //$NON-NLS-1$

		if (logger.isLoggable(Level.FINER))
			logger.exiting(JoinResponseHandler.class.getName(),
					"handleBadRequestException"); //$NON-NLS-1$
	}
	
	
    /**
     * Replaces the base UserEjected notification with SessionRecentlyEjected; unlike JoinError, no
     * room id is set.
     */
    @Override
    public void handleEjectUserError(HttpMethod method, String responseString) {
    	if (logger.isLoggable(Level.FINER))
    			logger.entering(JoinResponseHandler.class.getName(), "handleEjectUserError", responseString); //$NON-NLS-1$
		
		RtcControllerEvent e = new RtcControllerEvent(method.getStatusCode(), method, responseString);
		notificationCenter.notify(this, "SessionRecentlyEjected", e);			 //$NON-NLS-1$
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(JoinResponseHandler.class.getName(), "handleEjectUserError"); //$NON-NLS-1$
    }

    /**
     * Posts the same notification as handleEjectUserError, so listeners can tell the two apart
     * only from the event's response string.
     */
    @Override
    public void handleEndMeetingError(HttpMethod method, String responseString) {
    	if (logger.isLoggable(Level.FINER))
    			logger.entering(JoinResponseHandler.class.getName(), "handleEndMeetingError", responseString); //$NON-NLS-1$
		
    	RtcControllerEvent e = new RtcControllerEvent(method.getStatusCode(), method, responseString);
		notificationCenter.notify(this, "SessionRecentlyEjected", e);			 //$NON-NLS-1$
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(JoinResponseHandler.class.getName(), "handleEndMeetingError"); //$NON-NLS-1$
    }

}
