/*
 * Holds the remote address, port and send flag until the job runs, then pairs them with the
 * current shared video channel in a GIPSVideoUtil.StartVideoJob that displayExec runs.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Background job that builds the start request from the shared video channel and hands it to the
 * display thread.
 */
class StartVideoBackgroundJob extends Job {
	private final String remoteIPAddress;
	private final int remoteVideoPort;
	private final boolean sendVideo;

	StartVideoBackgroundJob(String name, String remoteIPAddress, int remoteVideoPort,
			boolean sendVideo) {
		super(name);
		this.remoteIPAddress = remoteIPAddress;
		this.remoteVideoPort = remoteVideoPort;
		this.sendVideo = sendVideo;
	}

	protected @Override
	IStatus run(IProgressMonitor monitor) {
		try {
			// Reads GIPSVideoUtil._videoChannel when the job runs, not when it is scheduled.
			GIPSVideoUtil.StartVideoJob startVideoJob = new GIPSVideoUtil.StartVideoJob(GIPSVideoUtil._videoChannel,
					remoteIPAddress, remoteVideoPort, sendVideo);
			// The StartVideoRunnable carries both this job and the start request; only building
			// and handing over happen on the job's thread, under the name "startVideo".
			GIPSVideoUtil.displayExec(new StartVideoRunnable(this, startVideoJob),
					"startVideo");
		} catch (Throwable t) {
			GIPSVideoUtil.LOGGER.log(Level.WARNING, t.getMessage(), t);
		}
		// Always reports OK, even when scheduling failed, so the job framework never sees an
		// error.
		return Status.OK_STATUS;
	}

}
