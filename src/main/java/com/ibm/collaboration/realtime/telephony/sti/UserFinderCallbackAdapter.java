package com.ibm.collaboration.realtime.telephony.sti;

/**
 *  This class represents a trivial 
 *  {@link UserFinderCallbackListener}
 * 
 */
public class UserFinderCallbackAdapter implements UserFinderCallbackListener {

    /**
     * Creates a new UserFinderCallbackAdapter
     */
    public UserFinderCallbackAdapter() {
        // Callers can subclass this and override only the callback they need; both methods ignore
        // their argument.
        super();
    }

    /**
     * Do nothing implementation
     * @param userInfo
     *
     */
    public void onResult(UserInfo userInfo) {
        
    }

    /**
     * Do nothing implementation
     * @param fault
     *
     */
    public void onFault(Exception fault) {
        
    }

}
