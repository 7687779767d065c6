/*
 * Shows or hides the location profile preference page in a background Eclipse job, according to
 * the default community's AllowLocationBroadcast policy. Each request either takes a job of this
 * family that is already in the manager, cancelling and rescheduling it, or creates a new one; it
 * then schedules the job after the defaultPrefPageVisibilityDelay preference, so repeated requests
 * within the delay end in one run.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.strings.LogMessages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

// Sets the preference page visibility in the background.
class SetPrefPageVisibilityJob extends Job
{
	static void setPreferencePageVisibility()
	{
		SetPrefPageVisibilityJob job = getSetPreferencePageVisibilityJob();
		long delay = UiPlugin.getDefault().getPrefAsLong(
					"defaultPrefPageVisibilityDelay");
		job.schedule(delay);
	}

	/**
	 * Cancels and reuses a pending job of this family, or creates a new one.
	 */
	private static synchronized SetPrefPageVisibilityJob getSetPreferencePageVisibilityJob()
	{
		SetPrefPageVisibilityJob result = null;

		// find matches by family, which belongsTo limits to this class object.
		Job[] currentJobs = Job.getJobManager().find(SetPrefPageVisibilityJob.class);

		for(Job currentJob : currentJobs)
		{
			if(currentJob instanceof SetPrefPageVisibilityJob)
			{
				currentJob.cancel();
				result = (SetPrefPageVisibilityJob) currentJob;
				break;
			}
		}

		if(result == null)
			result = new SetPrefPageVisibilityJob();
		return result;
	}

	private SetPrefPageVisibilityJob()
	{
		super("SetLocationPrefPageVisibility");
	}

	public boolean belongsTo(Object family)
	{
		if (family == SetPrefPageVisibilityJob.class)
			return true;
		return false;
	}

	public IStatus run(IProgressMonitor monitor)
	{
		try
		{
			Policy policy = null;
			PolicyCache pc = PolicyCache.getInstance();

			policy = pc.getDefaultCommunityPolicy(
				"AllowLocationBroadcast", (byte) 2, true);
			// With no policy the page is shown; only a policy value of false hides it.
			if (policy != null)
			{
				// The attribute value is cast to Boolean, so a value of another type raises an
				// exception, which the catch below handles.
				boolean allowBroadcast = (Boolean) policy.getAttrValue();
				if (allowBroadcast)
				{
					WorkbenchAdapter.getInstance().unfilterPreferencePage("com.ibm.collaboration.realtime.locationawareness.LocationProfilePreferences");
				}
				else
				{
					WorkbenchAdapter.getInstance().filterPreferencePage("com.ibm.collaboration.realtime.locationawareness.LocationProfilePreferences");
				}
			}
			else
			{
				WorkbenchAdapter.getInstance().unfilterPreferencePage("com.ibm.collaboration.realtime.locationawareness.LocationProfilePreferences");
			}
		}
		catch (Exception e)
		{
			LocationPlugin.logger.info(LogMessages.exFilteringPrefPage);
		}
		// Failures are only logged, and OK is returned either way, so the job is never reported as
		// failed.
		return Status.OK_STATUS;
	}
}
