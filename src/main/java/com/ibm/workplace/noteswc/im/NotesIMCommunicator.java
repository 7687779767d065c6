package com.ibm.workplace.noteswc.im;

import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesWcLogger;

import java.util.logging.Level;

/**
 * Relays IM login, awareness and online status from the plugin to the Notes client through native
 * calls; every failure is only logged at FINEST and never reaches the caller.
 */
public class NotesIMCommunicator {
   
    /**
     * Read and written only through the synchronized accessors below, so all threads see the
     * latest login state.
     */
    private static boolean s_isLoggedInToIM = false;
    
    
    private synchronized static void setIsLoggedIn(boolean isLoggedIn) {
        s_isLoggedInToIM = isLoggedIn;
    }
    private synchronized static boolean getIsLoggedIn() {
        return s_isLoggedInToIM;
    }
    /**
     * This method would be called from the plugin function to pass the user's awareness status information to Notes client.
     * Nothing is passed while not logged in to IM.
     * @param emailId The emailId of the user
     * @param isInternetId Whether or not the emailId is an internet Id
     * @param status The awareness status
     * @param mediaType The telephony status
     */
    public static void setIMAwareness(String emailId,String isInternetId,short status, short mediaType) {
        try {
            // Awareness updates are dropped while the last recorded login state is false.
            if(!getIsLoggedIn()){
                return;
            }
            int ret_status=NotesNativeCalls.setIMAwarenessStatus(emailId,isInternetId, status,mediaType,NotesIMCommunicator.class);
            if(ret_status != 0) {
                if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                    NotesWcLogger.get().finest("Error code returned in executing the native call of setIMAwarenessStatus: " + ret_status);
                }                   
            }
        } catch (Throwable e) {
            if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                NotesWcLogger.get().finest("NotesIMCommunicator:: setIMAwareness: Error in native call: " + e.getMessage());
            }           
        }
    }
         
    /**
     * Passes the last known IM login status to the Notes client again.
     */
    public static void setIMLogin() {
        try {
            int ret_status=NotesNativeCalls.setIMLoginStatus(getIsLoggedIn(),NotesIMCommunicator.class);
            if(ret_status != 0) {
                if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                    NotesWcLogger.get().finest("Error code returned in executing the native call of setIMAwarenessStatus: " + ret_status);
                }                   
            }
        } catch (Throwable e) {
            if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                NotesWcLogger.get().finest("NotesIMCommunicator:: setIMLogin2: Error in native call: " + e.getMessage());
            }           
        }        
    }
    
    /**
     * This function is called from the plugin to pass the the status of login
     * @param isLoggedIn - Whether the user logged in to the IM Protocol or not
     */
    public static void setIMLogin(boolean isLoggedIn) {
        try {
        	// The flag is set before the native call, so it records the new state even if that
        	// call fails or throws.
        	setIsLoggedIn(isLoggedIn);
            int ret_status=NotesNativeCalls.setIMLoginStatus(isLoggedIn, NotesIMCommunicator.class);
            if(ret_status != 0) {
                if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                    NotesWcLogger.get().finest("Error code returned in executing the native call of setIMAwarenessStatus: " + ret_status);
                }                   
            }
        } catch (Throwable e) {
            if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                NotesWcLogger.get().finest("NotesIMCommunicator:: setIMLogin: Error in native call: " + e.getMessage());
            }           
        }        
    }
    
    /**
     * This function is called from the plugin to pass the WCT online status
     * @param isEnabled - Whether or not WCT is online
     */
    public static void setWCTOnline(boolean isEnabled) {
        try {
            int ret_status=NotesNativeCalls.setWCTOnlineStatus(isEnabled, NotesIMCommunicator.class);
            if(ret_status != 0) {
                if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                    NotesWcLogger.get().finest("Error code returned in executing the native call of setWCTOnlineStatus: " + ret_status);
                }                   
            }
        } catch (Throwable e) {
            if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                NotesWcLogger.get().finest("NotesIMCommunicator:: setWCTOnline: Error in native call: " + e.getMessage());
            }           
        }            
    }

}
