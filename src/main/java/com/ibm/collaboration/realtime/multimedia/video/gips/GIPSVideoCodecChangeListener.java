/*
 * Callback that receives the new codec when the video codec being sent changes.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

public interface GIPSVideoCodecChangeListener {
	public void sendVideoCodecChanged(GIPSVideoCodec newCodec);
}
