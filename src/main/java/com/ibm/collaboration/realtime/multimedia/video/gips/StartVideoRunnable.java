/*
 * Runnable that starts video once through the given job, marking it started only when startVideo
 * returns without throwing.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;

import java.util.logging.Level;

class StartVideoRunnable implements Runnable {
	private final GIPSVideoUtil.StartVideoJob job;

	StartVideoRunnable(StartVideoBackgroundJob task, GIPSVideoUtil.StartVideoJob job) {
		this.job = job;
	}

	public void run() {
		try {
			// The flag stops repeated runs from starting video twice, and a failed start leaves it
			// false so a later run retries.
			if (GIPSVideoUtil._isVideoInitiated == false) {
				job.startVideo();
				GIPSVideoUtil._isVideoInitiated = true;
			}
		} catch (GIPSVideoException gipse) {
			// 12105: the video window could not be created
			if (gipse.getReason() == 12105) {
				Client.getInstance().videoError(gipse);
			} else {
				GIPSVideoUtil.LOGGER.log(Level.WARNING, gipse.getMessage(), gipse);
			}
		} catch (Throwable t) {
			GIPSVideoUtil.LOGGER.log(Level.WARNING, t.getMessage(), t);
		}
	}

}
