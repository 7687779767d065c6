package com.ibm.collaboration.realtime.telephony.sti;

/**
 * Callbacks for asynchronous conference requests. Each request reports its own result method, or
 * onFault on failure.
 */
public interface ConferenceCallbackListener
{
    /**
     * Callback to be called upon a "create conference" request. 
     * @param confInfo The ConferenceData object containing the data of the 
     * created conference.
     */
    void onConferenceCreated(ConferenceData confInfo);
    
    /**
     * Callback to be called upon a "start conference" request.
     * @param confInfo The ConferenceData object containing the data of the 
     * started conference.
     */
    void onConferenceStarted(ConferenceData confInfo);
    
    /**
     * Callback to be called upon a "stop conference" request.
     * @param conferenceId The ID of the stopped conference.
     */
    void onConferenceStopped(String conferenceId);
    
    /**
     * Callback to be called upon a "delete conference" request.
     * @param conferenceId The ID of the deleted conference.
     */
    void onConferenceDeleted(String conferenceId);
    
    /**
     * Callback to be called upon a "lock conference" request.
     * @param conferenceId The ID of the locked conference.
     */
    void onConferenceLocked(String conferenceId);
    
    /**
     * Callback to be called upon an "unlock conference" request.
     * @param conferenceId The ID of the unlocked conference.
     */
    void onConferenceUnlocked(String conferenceId);
    
    /**
     * Callback to be called upon a "mute conference" request.
     * @param conferenceId The ID of the muted conference.
     */
    void onConferenceMuted(String conferenceId);
    
    /**
     * Callback to be called upon an "unmute conference" request.
     * @param conferenceId The ID of the unmuted conference.
     */
    void onConferenceUnmuted(String conferenceId);
    
    /**
     * Callback to be called upon invite user to conference request.
     * @param confUserData The ConferenceUserData object containing the data of the 
     * newly invited user.
     * @param isPinRequired boolean result flag of the dial request.
     */
    void onDialResult(ConferenceUserData confUserData, boolean isPinRequired);
    
    /**
     * Callback to be called upon a "Hang Up user from conference" request.
     *
     * @param userId The userId which has been hung up.
     * @param conferenceId The ID of the conference from which the user was hung up.
     */
    void onHangupResult(String userId, String conferenceId);
    
    /**
     * Callback to be called upon a "Mute participant" request.
     *
     * @param conferenceId The ID of the conference in which the user was muted.
     * @param userId The userId which has been muted.
     */
    void onUserMuted(String conferenceId, String userId);
    
    /**
     * Callback to be called upon an "Unmute participant" request.
     *
     * @param conferenceId The ID of the conference in which the user was unmuted.
     * @param userId The userId which has been unmuted.
     */
    void onUserUnmuted(String conferenceId, String userId);

    /**
     * Callback to be called upon a "Query conferences" request.
     *
     * @param conferences The list of conferences user participates.
     */
    void onConferences(ConferenceInfo[] conferences);

    /**
     * Callback to be called upon a fault.
     * @param e The fault exception thrown.
     */
    void onFault(Exception e);
}
