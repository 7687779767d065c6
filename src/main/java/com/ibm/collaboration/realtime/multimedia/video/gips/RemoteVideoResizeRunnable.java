/*
 * Applies a width and height taken from call statistics: when the listener accepts them, it stores
 * their reduced ratio in the shared GIPSVideoUtil field and only then asks for a resize of the
 * remote canvas.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import java.util.logging.Level;

import org.apache.commons.lang.math.Fraction;

/**
 * Applies a new remote video size from call statistics to the remote canvas.
 */
class RemoteVideoResizeRunnable implements Runnable {
	private final GIPSVideoUtil.GIPSVideoUtilCallStatisticsListener listener;
	private final int width;
	private final int height;

	RemoteVideoResizeRunnable(
			GIPSVideoUtil.GIPSVideoUtilCallStatisticsListener callStatisticsListener,
			int width, int height) {
		this.listener = callStatisticsListener;
		this.width = width;
		this.height = height;
	}

	public void run() {
		// Sizes the listener rejects leave the current aspect ratio and canvas untouched.
		if (listener.isValid(width, height)) {
			// Stored in lowest terms, so 640 by 480 becomes 4/3.
			GIPSVideoUtil._remoteCanvasAspectRatio = Fraction.getReducedFraction(width, height);
			// The message is logged only when the canvas size actually changed.
			boolean resized = GIPSVideoUtil.resizeInnerCanvas(GIPSVideoUtil._remoteCanvas, true);
			// resizeInnerCanvas reports whether the size changed; the log names the listener's
			// CNAME and "updatedVideoCallStatistics" as its source.
			if (resized) {
				GIPSVideoUtil.LOGGER.logp(Level.FINE, GIPSVideoUtil.GIPSVideoUtilCallStatisticsListener.CNAME,
						"updatedVideoCallStatistics",
						"Remote renderer aspect ratio is now "
								+ GIPSVideoUtil._remoteCanvasAspectRatio);
			}
		}
	}

}
