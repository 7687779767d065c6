/*
 * Implements every ConferenceEventListener callback with an empty body, so a listener can extend
 * this class and override only the conference or participant events it needs; any event it does
 * not override is dropped with no action.
 */
package com.ibm.collaboration.realtime.telephony.sti;

/**
 * Provides empty default implementations of all the methods in
 * ConferenceEventListener.
 */
public class ConferenceEventAdapter implements ConferenceEventListener {
    public void onConferenceCreated(ConferenceService conf,String confNo) {
    }

    public void onConferenceStarted(ConferenceData conf) {
    }
    
    public void onConferenceStopped(String confNo) {
    }
    
    public void onConferenceDeleted(String confNo) {
    }

    public void onConferenceMuted(String confNo) {
    }

    public void onConferenceUnMuted(String confNo) {
    }

    public void onConferenceLocked(String confNo) {
    }

    public void onConferenceUnLocked(String confNo) {
    }

    public void onUserJoined(UserEvent event) {
    }

    public void onUserMuted(UserEvent event) {
    }

    public void onUserUnMuted(UserEvent event) {
    }

    public void onUserDisconnected(UserEvent event) {
    }

	/**
	 * The speaking events are empty like the rest, so subclasses that ignore speaking activity
	 * need no extra code.
	 */
	@Override
	public void onUserStartedSpeaking(UserEvent event) {
		
	}

	@Override
	public void onUserStoppedSpeaking(UserEvent event) {
		
	}
}
