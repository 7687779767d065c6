package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSGeneral;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security.EncryptionPolicy;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Create, manage and remove video receive channels
 */
public class SSRCVideoManager {
    /**
     * Logs under the package name, so one logger level governs every class in this package.
     */
    public static final Logger logger = Logger.getLogger(SSRCVideoManager.class.getPackage().getName());
    /**
     * Counter handed to createVideoChannel; the post-increment means the first call passes 0, the
     * next 1, and so on across all calls.
     */
    private static int audioChans = 0;
    /**
     * Keyed by the decimal string of the SSRC (see getSSRCKey), not the int itself, so lookups
     * must go through getSSRCKey.
     */
    private static Hashtable<String, GIPSVideoChannel> channelsBySSRC = new Hashtable<String, GIPSVideoChannel>();
    /**
     * Daemon timer, so pending monitor tasks never keep the JVM alive on shutdown.
     */
    public static final Timer videoChannelMonitorTimer = new Timer("VideoChannelMonitorTimer", true);

    // upper bound of playing channels, read from the system property "max.playing.video.channels"
    private static final int MAXIMUM_PLAYING_CHANNELS = Integer.getInteger("max.playing.video.channels", 3);

    /**
     * Creates a video channel for remote video and associates SSRC
     * 
     * @param ssrc
     * @param channel
     * @param removeChannel
     * @return newChannel
     * @throws GIPSVideoException
     */
    public static synchronized GIPSVideoChannel createVideoChannelForSSRC(int ssrc, GIPSVideoChannel channel, boolean removeChannel)
            throws GIPSVideoException {
        // Eviction happens before creation so that a new channel does not push the playing count
        // past the bound.
        if (removeChannel) {
            removeLRUChannel();
        }
        GIPSVideoChannel newChannel = null;
        // Returns null when no template channel is given or no remote canvas is available; callers
        // must handle that.
        if (channel != null && GIPSVideoUtil.isRemoteCanvasAvailable()) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Creating channel for SSRC = " + getSSRCKey(ssrc));
            }

            // Falls back to the default audio channel when no audio channel is mapped to this
            // SSRC.
            GIPSChannel gipsChannelForSSRC = SSRCAudioManager.getGIPSChannelForSSRC(ssrc);
            if ( gipsChannelForSSRC == null ) {
            	gipsChannelForSSRC = SSRCAudioManager.getDefaultGIPSChannel();
            }
            if ( logger.isLoggable(Level.FINER) ) {
            	logger.log(Level.FINER, "audioChannel for SSRC equals" + gipsChannelForSSRC);
            }
            // Create Channel first
            newChannel = GIPSVideoChannelManager.createVideoChannel(audioChans++);

            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Receiving video channel id " + newChannel.getChannelId() + " created " + "for SSRC["
                        + ssrc + "]");
            }

            if (newChannel != null) {
                // set the encryption parameters
                if (channel.getEncryptionKey() != null) {
                    newChannel.setEncryptionKey(channel.getEncryptionKey());
                } else {
                    // Receive and send policies are independent; either may be null and is then
                    // skipped.
                    EncryptionPolicy srtpReceivePolicy = channel.getSRTPReceivePolicy();
                    if (srtpReceivePolicy != null) {
                        newChannel.enableSRTPReceive(srtpReceivePolicy.getSRTPCipherType(), srtpReceivePolicy
                                .getSRTPCipherKeyLength(), srtpReceivePolicy.getSRTPAuthType(), srtpReceivePolicy
                                .getSRTPAuthKeyLength(), srtpReceivePolicy.getSRTPAuthTagLength(), srtpReceivePolicy
                                .getSRTPSecurityType(), srtpReceivePolicy.getSRTPKey());
                    }
                    EncryptionPolicy srtpSendPolicy = channel.getSRTPSendPolicy();
                    if (srtpSendPolicy != null) {
                        newChannel.enableSRTPSend(srtpSendPolicy.getSRTPCipherType(),
                                srtpSendPolicy.getSRTPCipherKeyLength(), srtpSendPolicy.getSRTPAuthType(), srtpSendPolicy
                                        .getSRTPAuthKeyLength(), srtpSendPolicy.getSRTPAuthTagLength(), srtpSendPolicy
                                        .getSRTPSecurityType(), srtpSendPolicy.getSRTPKey());
                    }
                }

                // copy the RTCP setting from the given channel
                newChannel.setRTCPEnabled(channel.isRTCPEnabled());

                // Start receive and send for the channel
                GIPSVideoUtil.startVideoForSSRC(newChannel, ssrc, true);
                channelsBySSRC.put(getSSRCKey(ssrc), newChannel);
            }
        }
        return newChannel;
    }

    /**
     * Removes the least recently used video channel when too many are playing.
     */
    private static void removeLRUChannel() {
        // Evicts at most one channel per call, and only once the table has reached the bound.
        if (channelsBySSRC.size() >= MAXIMUM_PLAYING_CHANNELS) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Trying to find a LRU video channel to remove");
            }
            GIPSVideoChannel lruChan = null;
            Object lruKey = null;
            for (Enumeration<String> keys = channelsBySSRC.keys(); keys.hasMoreElements();) {
                Object key = keys.nextElement();
                GIPSVideoChannel candidateChan = channelsBySSRC.get(key);
                // The first entry seeds the search; the strict comparison below keeps the
                // earliest-enumerated channel on ties.
                if (lruChan == null) {
                    lruChan = candidateChan;
                    lruKey = key;
                }
                // The smallest last-received RTP time marks the channel that has been idle
                // longest.
                if (candidateChan.getRTPPacketLastReceivedTime() < lruChan.getRTPPacketLastReceivedTime()) {
                    lruChan = candidateChan;
                    lruKey = key;
                }
            }
            // If nothing was found, the key and channel are null and removeChannel does nothing.
            removeChannel(lruKey, lruChan);
        }
    }
    /**
     * Removes the channel from the table and, if GIPS is initialized, stops and deletes it.
     * @param key
     * @param chan
     */
    private static synchronized void removeChannel(Object key, GIPSVideoChannel chan) {
        // Both must be non-null; otherwise the call is a no-op.
        if ((key != null && chan != null)) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Video channel manager removing channel id [" + chan.getChannelId()  + "] with SSRC [" + (String) key + "]");
            }
            // The entry leaves the table even when GIPS is not initialized or the native delete
            // fails below.
            channelsBySSRC.remove(key);
            // Native stop and delete are only attempted while GIPS is initialized.
            if (GIPSGeneral.isInitialized()) {
                try {
                    chan.stopRender();
                    chan.deleteChannel();
                } catch (GIPSVideoException e) {
                    if (logger.isLoggable(Level.SEVERE)) {
                        logger.log(Level.SEVERE, "SSRC failed to remove video channel for key ", key);
                    }
                }
            }
        }
    }

    /**
     * Example: SSRC 1234 gives "1234"; a negative int such as -5 gives "-5".
     */
    private static String getSSRCKey(int ssrc) {
        return String.valueOf(ssrc);
    }

    /**
     * Returns gips channel based on SSRC Id
     * @param ssrc
     * @return gipsChannel
     */
    public static synchronized GIPSVideoChannel getGIPSChannelForSSRC(int ssrc) {
        return channelsBySSRC.get(getSSRCKey(ssrc));
    }

    /**
     * Returns the first channel in the table as the default channel, or null if there is none.
     * @return gipsChannel
     */
    public static synchronized GIPSVideoChannel getDefaultGIPSChannel() {
        GIPSVideoChannel gipsChannel = null;
        if ( channelsBySSRC.size() > 0 ) {
            // Hashtable iteration order is not insertion order, so which channel counts as the
            // default is not predictable.
            Object dlftKey = channelsBySSRC.keySet().iterator().next();
            gipsChannel = channelsBySSRC.get(dlftKey);
            if ( logger.isLoggable(Level.FINE) ) {
                logger.log(Level.FINE, "dlftKey" + dlftKey + " gipsChannel=" + gipsChannel );
            }
        }
        return gipsChannel;
    }

    /**
     * Releases resources from all open channels, use with care, do not kill receive activity
     * but must kill to release dependencies on cleanup
     */
    public static void closeAllChannels() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Closing all channels");
        }

        // Stop all current video channels
        for (Enumeration<String> e = channelsBySSRC.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            GIPSVideoChannel channel = channelsBySSRC.get(key);
            // Operations are stopped before the channel is deleted.
            channel.stopAllChannelOperations();
            try {
                channel.deleteChannel();   // destroys and releases the video channel itself.
            } catch (GIPSVideoException e1) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, "SSRC failed to remove video channel for key ", key);
                }
            }
        }
        // Remove all video channels
        channelsBySSRC.clear();
    }
}
