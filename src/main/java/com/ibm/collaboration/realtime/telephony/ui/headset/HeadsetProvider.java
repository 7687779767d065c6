package com.ibm.collaboration.realtime.telephony.ui.headset;

/**
 * Provides access to the headset capabilities and features.
 */
public interface HeadsetProvider {

    /**
     * Adds a listener for headset UI actions.
     * @param listener the listener to add
     */
    void addHeadsetListener(HeadsetListener listener);

    /**
     * Starts or stops the ringing.
     * @param state - true to ring, false to stop ringing
     */
    void ring(boolean state);

    /**
     * @return the name of the headset
     */
    String getDeviceName();

    /**
     * Mutes or unmutes the headset.
     * @param state - true to mute, false to unmute
     */
    void enableAudioLink(boolean state);

    /**
     * Determines whether the headset has been muted or not.
     * @return true if the headset is muted, false otherwise
     */
    boolean isMuted();
}
