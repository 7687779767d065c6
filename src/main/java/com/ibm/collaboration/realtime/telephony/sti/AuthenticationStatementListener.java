package com.ibm.collaboration.realtime.telephony.sti;

/**
 * Receives the result of an asynchronous authentication token request. Exactly one of the two
 * callbacks reports the outcome.
 */
public interface AuthenticationStatementListener {
    
    /**
     * Callback for the asynchronous request to retrieve the authentication token.
     * @param token The authentication token.
     */
    void onTokenReceived(String token);
    
    /**
     * Callback to be called upon a fault.
     * @param e The fault exception thrown.
     */
    void onFault(Exception e);
}
