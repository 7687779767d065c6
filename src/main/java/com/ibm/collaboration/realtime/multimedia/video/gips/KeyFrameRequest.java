package com.ibm.collaboration.realtime.multimedia.video.gips;

/**
 * Carries the SSRC of the stream that asked for a key frame, together with its channel.
 */
public class KeyFrameRequest {
	private long ssrc;		
	private GIPSVideoChannel channel;
	
	/**
	 * @return the ssrc
	 */
	public long getSsrc() {
		return ssrc;
	}
	/**
	 * @param ssrc the ssrc to set
	 */
	public void setSsrc(long ssrc) {
		this.ssrc = ssrc;
	}
	/**
	 * @return the channel
	 */
	public GIPSVideoChannel getChannel() {
		return channel;
	}
	/**
	 * @param channel the channel to set
	 */
	public void setChannel(GIPSVideoChannel channel) {
		this.channel = channel;
	}	
	
	
	
}
