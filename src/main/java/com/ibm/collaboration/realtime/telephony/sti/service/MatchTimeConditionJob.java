/*
 * Runs as a single hidden Eclipse system job that refreshes the preferred endpoint and then
 * reschedules itself, so once scheduled it repeats about every minute.
 */
package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class MatchTimeConditionJob extends Job {

	private static MatchTimeConditionJob INSTANCE = new MatchTimeConditionJob("Match Time Condition Job");
	
	private static final int INTERVAL = 60000; // 1 minute
	
	private MatchTimeConditionJob(String name) {
		super(name);
		this.setSystem(true);
	}

	protected IStatus run(IProgressMonitor monitor) {
		EndpointManager.updatePreferredEndpoint();
		// Rescheduling before returning keeps the cycle going; the delay is in milliseconds, 60000
		// being one minute.
		schedule(INTERVAL);
        return Status.OK_STATUS;
	}
	
	
	static MatchTimeConditionJob getInstance() {
		return INSTANCE;
	}
}
