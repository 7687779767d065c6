/*
 * Call-control contract in which most operations are scoped to a UserSession and name calls by
 * call id. Failures are reported by throwing CallServiceException, which can carry the call id
 * involved. Listeners are added and removed per UserSession.
 */
package com.ibm.collaboration.realtime.telephony.sti;

public interface CallService {

    /**
     * This overload takes a plain sessionId string instead of a UserSession and declares no
     * checked exception, so its callers cannot receive a CallServiceException.
     */
    void startCall(String preferredDeviceUri, String calledPartyUri, String sessionId);

    void startCall(UserSession userSession, CallData callData) 
                throws CallServiceException;

    void dropCall(String callId) 
                throws CallServiceException;
    
    /**
     * This is the sessionId string form of the UserSession overload below.
     */
    void deflectCall(String callId, String divertToUri, String sessionId)
		throws CallServiceException;

    void deflectCall(UserSession userSession, String callId, String divertToUri)
		throws CallServiceException;

    void answerCall(UserSession userSession, String callId) 
                throws CallServiceException;
    
    void forwardCall() 
                throws CallServiceException;
    
    void expandCall(UserSession userSession, String parentCallId, String calledPartyUri) 
                throws CallServiceException;
                
    void transferCall(UserSession userSession, String localConsultCallId, String remoteConsultCallId) 
                throws CallServiceException;
                
    void deviceHandoff(UserSession userSession, String callId, String map) 
                throws CallServiceException;
                
    void holdCall(UserSession userSession, String callId)
                throws CallServiceException;
                
    void retrieveCall(UserSession userSession, String callId)
                throws CallServiceException;

    void addListener(UserSession userSession, CallServiceListener listener);
    
    void removeListener(UserSession userSession, CallServiceListener listener);

}
