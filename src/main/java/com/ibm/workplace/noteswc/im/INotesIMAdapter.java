package com.ibm.workplace.noteswc.im;

import org.eclipse.core.runtime.IExecutableExtension;

/**
 * This interface should be implemented by the plugins that want to provide IM and contact awareness capability.
 * These plugins are registered as extensions and are invoked when a user tries to chat with someone.
 * 
 */
public interface INotesIMAdapter extends IExecutableExtension{
    
    /**
     * Called to initiate a chat with a user.
     * @param emailId - The emailId of the user
     * @param isInternetId- whether or not the emailId is an internet id
     * @return a status code
     */
    public int initiateChat(String emailId, boolean isInternetId);
    
    /**
     * Called to add the user to the contact list of the client.
     * @param emailId - The emailId of the user
     * @param isInternetId- whether or not the emailId is an internet id
     * @return a status code
     */
    public int addToIMContactList(String emailId, boolean isInternetId);
  
    /**
     * Used to query the awareness status associated with the user. 
     * @param emailId - The emailId of the user
     * @param isInternetId- whether or not the emailId is an internet id
     * @return a status code
     */
    public int getIMAwarenessStatus(String emailId, boolean isInternetId);
    
    
    /**
     * Removes the registered awareness listeners.
     * @return a status code
     */
    public int cleanAwarenessListeners();

    /**
     * Called to initiate a chat with all the users in the array.
     * @param emailIds - The users to chat with
     * @return a status code
     */
    public int initiateChatWithAll(Object[] emailIds);
}
