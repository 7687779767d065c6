/*
 * Plain holder for one reflector endpoint. It keeps an IP address and port, fixed at construction
 * but changeable later, plus one path id each for audio, video RTP and video RTCP, and an optional
 * login id. Nothing here checks the values; callers set and read them through the accessors.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid;

import com.lotus.sametime.core.types.STLoginId;

public class Reflector {
    private String ipAddress;

    private int port;

    /**
     * The three path ids are -1 until their setters run, so -1 means no id has been assigned yet.
     */
    private int audioPathId = -1;
    private int videoRTPPathId = -1;
    private int videoRTCPPathId = -1;

    /**
     * Stays null unless setReflectorId is called; the constructor never sets it.
     */
    private STLoginId id;

    /**
     * @return the ipAddress
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * @param ipAddress
     *            the ipAddress to set
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * @param port
     *            the port to set
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Only address and port come from here; the path ids keep their -1 defaults.
     */
    public Reflector(String ipAddress, int port) {
        super();
        this.ipAddress = ipAddress;
        this.port = port;
    }

    /**
     * @return the pathId
     */
    public int getAudioPathId() {
        return audioPathId;
    }

    /**
     * @param pathId
     *            the pathId to set
     */
    public void setAudioPathId(int pathId) {
        this.audioPathId = pathId;
    }


    public void setReflectorId(STLoginId id) {
        this.id = id;
    }

    public STLoginId getReflectorId() {
        return id;
    }

	public int getVideoRTCPPathId() {
		return videoRTCPPathId;
	}

	public void setVideoRTCPPathId(int videoRTCPPathId) {
		this.videoRTCPPathId = videoRTCPPathId;
	}

	public int getVideoRTPPathId() {
		return videoRTPPathId;
	}

	public void setVideoRTPPathId(int videoRTPPathId) {
		this.videoRTPPathId = videoRTPPathId;
	}
}
