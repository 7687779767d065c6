/*
 * Runnable that pauses or resumes outgoing video on one channel. Pausing stops the performance
 * tuner, stops sending and releases the local camera; resuming captures the camera and restarts
 * sending. Both directions do nothing when video was never initiated or the channel is terminated.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import java.util.logging.Level;

class PauseVideoRunnable implements Runnable {
	private final boolean pause;
	private final GIPSVideoChannel gipsVideoChannel;

	PauseVideoRunnable(PauseVideoJob pauseVideoTask, boolean pause,
			GIPSVideoChannel videoChannel) {
		this.pause = pause;
		gipsVideoChannel = videoChannel;
	}

	public void run() {
		try {
			GIPSVideoUtil.LOGGER.finer("pauseVideo: " + pause);

			VideoPerformanceAutoTuner autoTuner = GIPSVideoUtil.getPerformanceTuner();
			if (pause) {
				if (GIPSVideoUtil._isVideoInitiated && !gipsVideoChannel.isTerminated()) {
					autoTuner.stopSendVideo(gipsVideoChannel);
					gipsVideoChannel.stopSend();
					GIPSVideoUtil.releaseLocalCamera();
				}
			} else {
				if (!GIPSVideoUtil._isVideoInitiated || gipsVideoChannel.isTerminated()) {
					return;
				}

				GIPSVideoUtil.CapturedCamera gipsVideo = GIPSVideoUtil.captureCamera();
				// Sending restarts only if the captured camera reports itself connected; otherwise
				// the channel stays paused.
				if (gipsVideo.isConnected) {
					gipsVideoChannel.startSend();
					gipsVideoChannel.sendKeyFrame();
					gipsVideoChannel.sendKeyFrame();
					autoTuner.startSendVideo(gipsVideoChannel);
				}
			}
		} catch (Throwable t) {
			// Any failure, errors included, is only logged as a warning, so the caller never sees
			// it.
			GIPSVideoUtil.LOGGER.logp(Level.WARNING, GIPSVideoUtil.CNAME, "pauseVideo", t.getMessage(),
					t);
		}
	}

}
