/*
 * Hands a PauseVideoRunnable, built from the pause flag and the channel, to
 * GIPSVideoUtil.displayExec under the name "pauseVideo"; the job thread itself touches no video
 * state.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Background job that only forwards a pause or resume request to the display thread.
 */
class PauseVideoJob extends Job {
	private final boolean pause;
	private final GIPSVideoChannel gipsVideoChannel;

	PauseVideoJob(String name, boolean pause, GIPSVideoChannel videoChannel) {
		super(name);
		this.pause = pause;
		gipsVideoChannel = videoChannel;
	}

	protected @Override
	IStatus run(IProgressMonitor monitor) {
		try {
			// Any Throwable from building or handing over the runnable is caught and logged as a
			// warning.
			GIPSVideoUtil.displayExec(new PauseVideoRunnable(this, pause, gipsVideoChannel),
					"pauseVideo");
		} catch (Throwable t) {
			GIPSVideoUtil.LOGGER.log(Level.WARNING, t.getMessage(), t);
		}
		// Always reports OK; failures are only logged.
		return Status.OK_STATUS;
	}

}
