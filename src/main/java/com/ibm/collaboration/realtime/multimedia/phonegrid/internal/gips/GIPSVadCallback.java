/*
 * Keeps per-channel voice activity as two bitmasks in one shared instance, one for remote playout
 * and one for the local speaker, and on each change tells GIPSChannel and every registered
 * VoiceActivityListener.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.VoiceActivityListener;

import org.eclipse.core.runtime.ListenerList;

public class GIPSVadCallback {

    private static GIPSVadCallback instance = new GIPSVadCallback();
    /**
     * Bit n is set while channel n is active; channel numbers are used as shift distances, which
     * Java takes modulo 32, so channel 33 would share bit 1 with channel 1.
     */
    private int vadListenChannels;
    private int vadPlayoutChannels;
    private final ListenerList listeners = new ListenerList();

    public static GIPSVadCallback getInstance() {
        return instance;
    }

    /**
     * The playout mask is updated for state 0 or 1 in every case, but listeners hear of it only
     * when the channel exists and is in AV, has a nonzero receiving SSRC or has a mixer; any other
     * state leaves the mask unchanged.
     */
    public void activity(int channel, int state) {
        // 0: channel is silent, 1: channel is active
        if (state == 0) {
            vadPlayoutChannels &= ~(1 << channel);
        } else if (state == 1) {
            vadPlayoutChannels |= (1 << channel);
        }
        
        if (GIPSChannel.getChannel(channel) != null && (GIPSChannel.getChannel(channel).isChannelInAV()
                || (GIPSChannel.getChannel(channel).getReceivingSSRC() != 0)
                || (GIPSChannel.getChannel(channel).mixer != null))) {
            notifyListeners(channel, state == 1, VoiceActivityListener.Direction.PLAYOUT);
        }
    }

    /**
     * Unlike activity, always notifies, whether or not the channel exists.
     */
    public void notifyLocalHostTalking(int channel, boolean isTalking) {
        if (isTalking) {
            vadListenChannels |= (1 << channel);
        } else {
            vadListenChannels &= ~(1 << channel);
        }
        notifyListeners(channel, isTalking, VoiceActivityListener.Direction.LISTEN);
    }

    public void notifyListeners(int channel, boolean talking, VoiceActivityListener.Direction dir) {
        GIPSChannel.talking(channel, talking);

        for (final Object listener
                : listeners.getListeners()) {
            ((VoiceActivityListener) listener).vadDetection(channel, talking, dir);
        }
    }

    /**
     * Union of both masks; with channel 0 playing out and channel 2 talking locally, the result is
     * 1 | 4 = 5.
     */
    public int getVoiceActivity() {
        return vadPlayoutChannels | vadListenChannels;
    }

    public int getListenVoiceActivity() {
        return vadListenChannels;
    }

    public int getPlayoutVoiceActivity() {
        return vadPlayoutChannels;
    }

    /**
     * ListenerList ignores a listener that is already registered.
     */
    public void addListener(VoiceActivityListener vl) {
        listeners.add(vl);
    }

    public void removeListener(VoiceActivityListener vl) {
        listeners.remove(vl);
    }
}
