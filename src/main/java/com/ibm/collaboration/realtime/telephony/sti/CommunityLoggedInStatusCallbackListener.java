package com.ibm.collaboration.realtime.telephony.sti;

/**
 * Receives the result of an asynchronous adapter status query.
 */
public interface CommunityLoggedInStatusCallbackListener
{
    /**
     * Callback for asynchronous request for current Comm & Presence Adapters status.
     * @param adaptersInfo An AdaptersInfo object containing the adapters availability 
     *        information.
     */
    void onResult(AdaptersInfo adaptersInfo);
    
    /**
     * Callback to be called upon a fault.
     * @param e The fault exception thrown.
     */
    void onFault(Exception e);
}
