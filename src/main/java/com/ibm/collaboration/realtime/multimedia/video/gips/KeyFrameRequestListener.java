/*
 * Callback contract for being handed a KeyFrameRequest carrying SSRC and channel.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

public interface KeyFrameRequestListener {
	public void keyFrameRequestReceived(KeyFrameRequest keyframeRequest);	
}
