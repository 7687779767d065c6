package com.ibm.collaboration.realtime.multimedia.video.gips;

/**
 * A listener to receive video call statistics notifications.
 */
public interface VideoCallStatisticsListener {
    /**
     * Delivers the statistics together with the channel they were measured on.
     */
    void updatedVideoCallStatistics(VideoCallStatistics stats, GIPSVideoChannel channel);
}
