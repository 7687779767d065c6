/*
 * Implements every conference callback with an empty body, so a listener can subclass it and
 * override only the events it handles. Any callback that is not overridden is silently dropped,
 * including onFault.
 */
package com.ibm.collaboration.realtime.telephony.sti;

public class ConferenceCallbackAdapter implements
        ConferenceCallbackListener {

    public void onConferenceCreated(ConferenceData confData) {}
    
    public void onConferenceStarted(ConferenceData confData) {}
    
    public void onConferenceStopped(String conferenceId) {}
    
    public void onConferenceDeleted(String conferenceId) {}
    
    public void onConferenceLocked(String conferenceId) {}
    
    public void onConferenceUnlocked(String conferenceId) {}
    
    public void onConferenceMuted(String conferenceId) {}
    
    public void onConferenceUnmuted(String conferenceId) {}
    
    /**
     * The flag is the interface's second onDialResult argument, which the interface documents as
     * isPinRequired; only the parameter name differs here.
     */
    public void onDialResult(ConferenceUserData confUserData, boolean success) {}
    
    public void onHangupResult(String userId, String conferenceId) {}
    
    public void onUserMuted(String conferenceId, String userId) {}
    
    public void onUserUnmuted(String conferenceId, String userId) {}
    
    public void onConferences(ConferenceInfo[] conferences) {}
    
    public void onFault(Exception e) {}
}
