package com.ibm.collaboration.realtime.bcs;

import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Provides refresh of community user counts on a 10 minute cycle.
 *
 */
public class CommunityCountRefresher
	{
	private static Logger logger = Logger.getLogger(CommunityCountRefresher.class.getName());
	
	/**
	 * Ten minutes expressed in milliseconds: 1000 * 60 * 10 = 600000.
	 */
	private long m_period = 1000 * 60 * 10; // Default to 10 minutes
	/**
	 * Both jobs check this flag before working, so stopRefreshLoop takes effect at the next run
	 * without cancelling scheduled jobs.
	 */
	private boolean m_doLoop = false;

	private static CommunityCountRefresher m_instance = new CommunityCountRefresher();
	private RefreshJob m_job = new RefreshJob();

	private CommunityCountRefresher() {
		// Private to prevent instantiation.
	}

	public static CommunityCountRefresher getInstance() {
		return m_instance;
	}
	
	/**
	 * Calls the logic for counts update.
	 * Intended for use by RefreshJob in a repeated cycle.
	 * Also used by the extra refresh job.
	 */
	protected void refreshCountWork() {
		// A null or empty map leaves the stored counts unchanged and fires no list change.
		Map counts = BCSActionUtil.getCommunityUserCounts();
		if (counts == null || counts.isEmpty()) {
			return;
		}
		
		Iterator keys = counts.keySet().iterator();
		while (keys.hasNext()) {
			String communityID = (String)keys.next();
			int userCount = ((Integer)counts.get(communityID)).intValue();
			// Every count is stored first and then one list-changed event is fired, so listeners
			// redraw once per refresh.
			BroadcastSuitePlugIn.getDefault().setSubscribeCount(communityID, userCount);
		}
		BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList().fireBCSListChanged(null);
		return;
	}

	/**
	 * A job class that just refreshes the counts for broadcasting communities, and 
	 * reschedules itself to run again in the future.
	 */
	private class RefreshJob extends Job
		{
		private RefreshJob() {
			super("bcs.RefreshJob");
			// A system job does not show up in the progress UI.
			setSystem(true);
			}

		/* (non-Javadoc)
		 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
		 */
		protected IStatus run(IProgressMonitor monitor) {
			// Once the flag is false the job neither works nor reschedules, which ends the cycle.
			if (m_doLoop) {
				// Do the work itself in try/catch block so we're guaranteed to reschedule.
				try {
					refreshCountWork();
				}
				catch (Exception e) {
					logger.log(Level.SEVERE, "Exception caught in CommunityCountRefresher.RefreshJob.run", e);
				}
				// Unconditionally schedule it again, after operations are done.
				schedule(m_period);
			}
			else {
				logger.finest("RefreshJob finds doLoop=false, skipping work and not rescheduling.");
			}
			
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * Use this to refresh counts via an independent 1-shot job at the specified delayed
	 * relative time in the future.  This lets the caller schedule
	 * an extra refresh.  Note that it does not change the cycle rate or whether or not the
	 * cycle refresh is in progress, nor does it stop old 1-shot refreshes that are pending at
	 * the time the new one is started. 
	 * @param delay The relative delay time when the refresh request should fire.
	 */
	public void refreshCounts(long delay) {
		Job in = new Job("bcs.ExtraRefreshJob")
			{
			/* (non-Javadoc)
			 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
			 */
			protected IStatus run(IProgressMonitor monitor) {
				// Do the work itself in try/catch block so we don't blow up if something goes wrong.
				if (m_doLoop) {
					try {
						refreshCountWork();
					}
					catch (Exception e) {
						logger.log(Level.SEVERE, "Exception caught in CommunityCountRefresher.RefreshJob.run", e);
					}
				}
				return Status.OK_STATUS;
			}
			};
		
		in.setSystem(true);  // Make it invisible to the UI.
		in.schedule(delay);
	}

	/**
	 * Start up the refresher cycle with a specified delay from now.
	 * Can be called repeatedly to cause faster startup response
	 * after checkboxes get checked, etc.
	 * @param delay The delay to the first refresh.
	 */
	public void startRefreshLoop(long delay) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Entered delayedRefreshAndLoop with delay = " + delay);
		}
		m_doLoop = true;
		// Scheduling a job that is already waiting moves its start to the new delay instead of
		// adding a second run.
		m_job.schedule(delay);
	}

	/**
	 * Stops the loop.  This is enough to stop future refreshes from happening,
	 * but a refresh already in progress will finish (and the loop will stop at
	 * that point, before doing any more updates).
	 */
	public void stopRefreshLoop() {
		m_doLoop = false;
		return;
	}
	
	/**
	 * Set the recurring length of delay between starts of each
	 * refresh run.
	 * @param period The period.
	 */
	public void setRefreshPeriod(long period) {
		// Applies only when the running loop next reschedules; a job that is already waiting keeps
		// its current start time.
		m_period = period;
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("BcsCount setRefreshPeriod set to " + period + " milliseconds");
		}
	}

	/**
	 * Get the value of the refresh period.
	 * @return Returns the period.
	 */
	public long getRefreshPeriod() {
		return m_period;
	}
}
