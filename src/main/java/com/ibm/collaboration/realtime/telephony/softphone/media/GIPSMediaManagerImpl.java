package com.ibm.collaboration.realtime.telephony.softphone.media;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The soft phone's media manager, as far as the client resets it: initialized, or taken down by
 * a job named "uninitialize". The voice/video engine itself is a native library this build does
 * not hold, so there are no channels to open.
 */
public class GIPSMediaManagerImpl {
	/**
	 * Volatile because the uninitialize job clears the flag on a job thread, and the write must be
	 * seen by other threads.
	 */
	private volatile boolean _initialized;

	public void initialize() throws MediaException {
		_initialized = true;
	}

	/** Takes the manager down in the background. */
	public void uninitialize() {
		Job job = new Job("uninitialize") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				_initialized = false;
				return Status.OK_STATUS;
			}
		};
		// A system job does not show in the user's progress views. The flag stays true until the
		// job has actually run.
		job.setSystem(true);
		job.schedule();
	}
}
