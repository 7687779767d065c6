package com.ibm.collaboration.realtime.telephony.sti;

/**
 * Defines the listener interface used to retrieve the results
 * of a user search.
 * 
 * 
 */
public interface UserFinderCallbackListener {

    /**
     * Provides the result from the search.
     * @param userInfo   The user found
     */
    public void onResult(UserInfo userInfo);
    
    /**
     * Provides an exception that occurred.
     * @param fault   The exception
     */
    public void onFault(Exception fault);

}
