package com.ibm.collaboration.realtime.telephony.ui.headset;

/**
 * Listens for UI actions from a headset.
 */
public interface HeadsetListener {

    /**
     * The answer/talk button has been pressed.
     */
    void talkPressed();

    /**
     * The hangup button has been pressed.
     */
    void hangUpPressed();

    /**
     * The on-hold button has been pressed.
     */
    void holdPressed();

    /**
     * The volume up has been pressed.
     */
    void volumeUpPressed();

    /**
     * The volume down has been pressed.
     */
    void volumeDownPressed();

    /**
     * The mute button has been pressed.
     * @param state - true to mute, false to unmute
     */
    void mutedPressed(boolean state);
}
