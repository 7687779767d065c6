package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSGeneral;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security.EncryptionPolicy;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps one receiving audio channel per SSRC, at most 10 of them, and a timer task that deletes
 * channels that go quiet.
 */
public class SSRCAudioManager extends TimerTask {
    public static final Logger logger = Logger.getLogger(SSRCAudioManager.class.getPackage().getName());

    // audioChannel can be shared between multiple parties if they have the same
    // SSRC, use this hashtable to map
    // the SSRC to associate audioChannel
    private static Hashtable channelsBySSRC = new Hashtable();
    /**
     * Daemon timer, so it does not keep the JVM running.
     */
    public static final Timer audioChannelMonitorTimer = new Timer("AudioChannelMonitorTimer", true);

    // Plugin preference keys for the channel monitor timer, values in milliseconds
    private static final String AUDIO_CHANNEL_MONITOR_TIME = "channelMonitorTime";
    private static final String INACTIVE_CHANNEL_DELETE_TIME = "channelDeleteTime";

    /**
     * Both periods are read once, when the class loads.
     */
    private static long monitorTime = PhonegridPlugin.getDefault().getPluginPreferences().getLong(AUDIO_CHANNEL_MONITOR_TIME);
    private static long deleteTime = PhonegridPlugin.getDefault().getPluginPreferences().getLong(INACTIVE_CHANNEL_DELETE_TIME);
    
    // no. of audio channels actively playing is limited to 10
    private static final int MAXIMUM_PLAYING_CHANNELS = 10;

    static {
        // Starts after monitorTime and then runs every deleteTime, so a quiet channel may last
        // close to twice deleteTime before it is removed. With 30000 and 60000 the first check is
        // at 30 seconds, and checks then run every 60 seconds.
        audioChannelMonitorTimer.scheduleAtFixedRate(new SSRCAudioManager(), monitorTime /* mseconds */,
                deleteTime /* mseconds */);
        if (logger.isLoggable(Level.FINE)) {
        	logger.log(Level.FINE, "SSRCAudioManager channel timer will monitor every " + monitorTime/1000 + " seconds and delete channels inactive for " + deleteTime/1000 + " seconds.");
        }
    }

    // Called by the monitor timer, see static block above
    public void run() {
        // check if audioChannel have not received any packets for deleteTime, if
        // so delete them
        Enumeration e = channelsBySSRC.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            GIPSChannel audioChannel = (GIPSChannel) channelsBySSRC.get(key);

            if (audioChannel != null) {
                long lastPacketTime = audioChannel.getRTPPacketLastReceivedTime();
                // A channel is removed when it has received no RTP packet for longer than
                // deleteTime.
                if ((System.currentTimeMillis() - lastPacketTime) > deleteTime) {
                    if (logger.isLoggable(Level.FINE)) {
                    	logger.log(Level.FINE, "SSRCAudioManager timer about to remove channel id[" + audioChannel.getId() + "]");
                    }
                    // The Hashtable key enumeration does not fail fast, so removing entries while
                    // enumerating does not throw.
                    removeChannel(key, audioChannel);
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, "Inactive audio channel removed ", key);
                    }
                }
            }
        }
    }

    /**
     * Creates and starts a receiving audio channel for the SSRC, configured like the given
     * channel, unless one already exists for that SSRC.
     *
     * @param ssrc
     * @param newAudioChannel
     * @throws PhoneGridException
     */
    public synchronized static GIPSChannel createAudioChannelForSSRC(int ssrc, GIPSChannel newAudioChannel) throws PhoneGridException {
        // Makes room before the lookup, so when 10 channels exist one is evicted even if this SSRC
        // already has a channel, and that channel may be the one evicted.
        removeLRUChannel();
        GIPSChannel audioChannel = getGIPSChannelForSSRC(ssrc);
        // An existing channel is returned as it is. A null template with no existing channel
        // returns null.
        if (audioChannel == null && newAudioChannel != null) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Creating audio channel for SSRC = " + getSSRCKey(ssrc));
            }
            // The new channel copies codec, transport, VAD, socket filter, payload types, RTCP and
            // encryption from the template.
            audioChannel = GIPSChannel.createChannel(true, newAudioChannel.getSendCodec(), false, newAudioChannel.getGIPSTransport());
            audioChannel.setSSRC(ssrc);
            audioChannel.setVADStatus(newAudioChannel.isVADEnabled(), newAudioChannel.isDTXDisabled());
            audioChannel.setChannelInAV(true);
            audioChannel.setReceivingSocket(newAudioChannel.getFilterIP(), newAudioChannel.getFilterPort(), newAudioChannel.getReceivingRTPPathId());
            audioChannel.setRecPayloadType(newAudioChannel.getReceiveCodec());
            int cnPayloadType = newAudioChannel.getCNPayloadType();
            // -1 means no comfort-noise payload type.
            if (cnPayloadType != -1) {
                audioChannel.setCNPayloadType(cnPayloadType);
            }
            audioChannel.setRTCPEnabled(newAudioChannel.hasRTCPEnabled());
            // An explicit encryption key takes priority; the SRTP receive policy is used only when
            // there is no key.
            if (newAudioChannel.getEncryptionKey() != null) {
                audioChannel.setEncryptionKey(newAudioChannel.getEncryptionKey(), newAudioChannel.hasLegacyEncryption(), newAudioChannel.hasFIPSEncryption());
            } else {
                EncryptionPolicy srtpPolicy = newAudioChannel.getSRTPReceivePolicy();
                if (srtpPolicy != null) {
                    audioChannel.enableSRTPReceive(srtpPolicy.getSRTPCipherType(), srtpPolicy.getSRTPCipherKeyLength(), srtpPolicy.getSRTPAuthType(), srtpPolicy.getSRTPAuthKeyLength(), srtpPolicy.getSRTPAuthTagLength(), srtpPolicy.getSRTPSecurityType(), srtpPolicy.getSRTPKey());
                }
            }
            // The channel is listening and playing before it is registered in the map.
            audioChannel.startListening();
            audioChannel.startPlayout();
            channelsBySSRC.put(getSSRCKey(ssrc), audioChannel);
        }
        return audioChannel;
    }

    private static void removeLRUChannel() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Current number of active audio channels is " + channelsBySSRC.size());
        }
        // limit reached, so a channel needs to be removed
        if (channelsBySSRC.size() >= MAXIMUM_PLAYING_CHANNELS) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Trying to find a LRU channel to remove");
            }
            // go through hashtable to find the least recently used one
            GIPSChannel lruAudioChannel = null;
            Object lruKey = null;
            Enumeration ee = channelsBySSRC.keys();

            while (ee.hasMoreElements()) {
                Object currentKey = ee.nextElement();
                GIPSChannel currentAudioChannel = (GIPSChannel) channelsBySSRC.get(currentKey);
                if (lruAudioChannel == null) {
                    // set it to the first one, this'll go through whole list eventually
                    lruAudioChannel = currentAudioChannel;
                    lruKey = currentKey;
                }
                // The channel with the oldest last-packet time is evicted; on a tie the first one
                // found is kept as the choice.
                if (currentAudioChannel.getRTPPacketLastReceivedTime() < lruAudioChannel.getRTPPacketLastReceivedTime()) {
                    lruAudioChannel = currentAudioChannel;
                    lruKey = currentKey;
                }
            }
            // we've found one that's oldest so remove it
            removeChannel(lruKey, lruAudioChannel);
        }
    }

    private static synchronized void removeChannel(Object key, GIPSChannel audioChannel) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Removing audiochannel id = " + audioChannel.getId() + " for SSRC = " + audioChannel.getSSRC());
        }
        // The entry leaves the map even when the native layer is not initialized; in that case the
        // channel is not stopped or destroyed.
        channelsBySSRC.remove(key);
        if (GIPSGeneral.isInitialized()) {
            audioChannel.stopPlayout();
            try {
	            if (audioChannel.getSRTPReceivePolicy() != null) {
	            	audioChannel.disableSRTPReceive();
	            }
	            if (audioChannel.getSRTPSendPolicy() != null) {
	            	audioChannel.disableSRTPSend();
	            }
            } catch(PhoneGridException e) {
            	if (logger.isLoggable(Level.FINE)) {
            		logger.log(Level.FINE, "Error disabling SRTP on audio channel.", e);
            	}
            }
            GIPSChannel.destroyReceivingChannel(audioChannel.getId());
        }
    }

    private static String getSSRCKey(int ssrc) {
        return String.valueOf(ssrc);
    }

    public synchronized static GIPSChannel getGIPSChannelForSSRC(int ssrc) {
        // use a synchronization here because these channelsBySSRC could eventually be
        // from different remote parties, and we don't want to
        // simultaneously try to delete and get channels from the hashtable
        return (GIPSChannel) channelsBySSRC.get(getSSRCKey(ssrc));
    }

    public synchronized static GIPSChannel getDefaultGIPSChannel() {
        GIPSChannel defaultChannel = null;
        if (channelsBySSRC.size() > 0) {
            // The default is the first key in the table's iteration order, which follows hash
            // order, not insertion order.
            Object dfltKey = channelsBySSRC.keySet().iterator().next();
            defaultChannel = (GIPSChannel) channelsBySSRC.get(dfltKey);
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "dlftKey" + dfltKey + " gipsChannel=" + defaultChannel);
            }

        }
        return defaultChannel;
    }

    /**
     * Unlike removeChannel, this does not check that GIPS is initialized and does not disable
     * SRTP.
     */
    public static void closeAllChannels() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Closing all channels in SSRCAudioManager");
        }
        Enumeration e = channelsBySSRC.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            GIPSChannel audioChannel = (GIPSChannel) channelsBySSRC.get(key);
            // before clearing, make sure to stop any player and destroy other channels or they won't
            // get deleted
            audioChannel.stopPlayout();
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "[Closing all channels] closing audio channel id[" + audioChannel.getId() + "] for SSRC[" + audioChannel.getSSRC() + "]");
            }
            GIPSChannel.destroyReceivingChannel(audioChannel.getId());
            audioChannel = null;
        }

        channelsBySSRC.clear();
    }
}
