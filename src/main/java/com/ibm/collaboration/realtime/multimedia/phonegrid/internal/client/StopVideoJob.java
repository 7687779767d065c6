/*
 * Stops a video channel and the shared video engine on the UI thread. Creating the job detaches
 * the channel from GIPSVideoChannelManager at once and schedules the job, so the caller needs no
 * further calls.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannel;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannelManager;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoException;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

/**
 * Job to stop video channel asynchronously
 * 
 */
public class StopVideoJob extends UIJob {
	private final GIPSVideoChannel channel;
	public final static Logger logger = Logger.getLogger(StopVideoJob.class
			.getPackage().getName());
	
	/**
	 * Removal from the manager happens synchronously on the calling thread before scheduling,
	 * while the channel and engine shutdown waits for the UI job to run.
	 */
	public StopVideoJob(GIPSVideoChannel videoChannel) {
		super("Stop Video Job");
		channel = videoChannel;
		if(channel != null) {
			GIPSVideoChannelManager.removeVideoChannel(channel);
			logFine("stop listening on this channel");
		}
		schedule();
	}
	
	/**
	 * Stops the channel's operations, then stops the global video engine and releases its local
	 * renderer and capture device. The engine steps run even with a null channel, and a
	 * GIPSVideoException skips all remaining steps.
	 */
	private void stopVideo() {
		try {
			if (channel != null) {		
				channel.stopAllChannelOperations();
			}
			GIPSVideoFactory.getGipsVideo().stop();
			GIPSVideoFactory.getGipsVideo().releaseCurrentLocalRenderer();
			GIPSVideoFactory.getGipsVideo().releaseCurrentCaptureDevice();
		} catch (GIPSVideoException e) {
			if ( logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, e.getMessage(),e);
			}
		}
	}
	
	public IStatus runInUIThread(IProgressMonitor monitor) {
		logFine("Stop video job run called");
		stopVideo();
		
		return Status.OK_STATUS;
	}

	private void logFine(String message) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(message);
		}
	}
	

}
