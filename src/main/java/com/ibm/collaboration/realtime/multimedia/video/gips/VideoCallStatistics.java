/*
 * Holds a snapshot of six video call figures: incoming bitrate, framerate, width and height, and
 * outgoing bitrate and framerate. VideoCallStatisticsListener passes it along together with the
 * channel it describes. All fields are plain ints that start at 0 and are set through setters. No
 * units or ranges are enforced.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

/**
 * This class encapsulates statistical information for a video call.
 */
public class VideoCallStatistics implements Cloneable {

    private int incomingBitrate;
    private int incomingFramerate;
    private int outgoingBitrate;
    private int outgoingFramerate;
    private int incomingWidth;
    private int incomingHeight;

    @Override
    public VideoCallStatistics clone() {
        try {
            return (VideoCallStatistics)super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public int getIncomingWidth() {
        return incomingWidth;
    }

    public void setIncomingWidth(int incomingWidth) {
        this.incomingWidth = incomingWidth;
    }

    public int getIncomingHeight() {
        return incomingHeight;
    }

    public void setIncomingHeight(int incomingHeight) {
        this.incomingHeight = incomingHeight;
    }

    public int getIncomingBitrate() {
        return incomingBitrate;
    }

    public void setIncomingBitrate(int incomingBitrate) {
        this.incomingBitrate = incomingBitrate;
    }

    public int getIncomingFramerate() {
        return incomingFramerate;
    }

    public void setIncomingFramerate(int incomingFramerate) {
        this.incomingFramerate = incomingFramerate;
    }

    public int getOutgoingBitrate() {
        return outgoingBitrate;
    }

    public void setOutgoingBitrate(int outgoingBitrate) {
        this.outgoingBitrate = outgoingBitrate;
    }

    public int getOutgoingFramerate() {
        return outgoingFramerate;
    }

    public void setOutgoingFramerate(int outgoingFramerate) {
        this.outgoingFramerate = outgoingFramerate;
    }

    @Override
    public String toString() {
        // Lists the incoming values first, then the outgoing ones, each followed by a space. A new
        // instance therefore gives "Incoming Bitrate=0 Incoming Framerate=0 Width=0 Height=0
        // Outgoing Bitrate=0 Outgoing Framerate=0 ".
        StringBuffer buf = new StringBuffer();
        buf.append("Incoming Bitrate=").append(incomingBitrate).append(' ');
        buf.append("Incoming Framerate=").append(incomingFramerate).append(' ');
        buf.append("Width=").append(incomingWidth).append(' ');
        buf.append("Height=").append(incomingHeight).append(' ');
        buf.append("Outgoing Bitrate=").append(outgoingBitrate).append(' ');
        buf.append("Outgoing Framerate=").append(outgoingFramerate).append(' ');
        return buf.toString();
    }

}
