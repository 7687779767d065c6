package com.ibm.workplace.noteswc.statusbar;

import com.ibm.workplace.noteswc.NotesWcLogger;

import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * This class represents progress job for WorkplaceClient status bar.
 */
class NotesProgressJob extends Job 
{
	private IProgressMonitor   m_monitor = null;
	private volatile boolean   done = false;
	private int				   m_prevProgValue = 0;	
	private int				   m_id;
	private boolean            canceled = false;
	
	public NotesProgressJob(final String title, int id) {
		super(title);
		m_id = id;
		// KEEP_PROPERTY keeps the finished job listed in the progress view.
		setProperty(IProgressConstants.KEEP_PROPERTY, Boolean.TRUE);
		setSystem(false);
		setUser(false);
	}

    /**
     * Main method for Progress Job.
     */
	protected IStatus run(IProgressMonitor monitor) 
	{
		m_monitor = monitor;
		monitor.beginTask("", 100); //$NON-NLS-1$
		boolean bFirst = true;
		while(!done)
		{
			// Cancellation is forwarded only once. The monitor flag is then reset so the loop
			// keeps running until stop().
			if (monitor.isCanceled() && bFirst==true)
			{
				canceled = true;
				NotesStatusBarManager.cancelNotesProgress(m_id);
				monitor.setCanceled(false);
				bFirst = false;
			}
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				if (NotesWcLogger.get().isLoggable(Level.FINEST)){
					NotesWcLogger.get().finest("noteswc.statusbar.NotesProgressJob: Sleep Interrupted."); //$NON-NLS-1$
				}
			}
		}
		monitor.done();
		if (canceled) {
			return Status.CANCEL_STATUS;
		}
	    else {
	    	return Status.OK_STATUS;
	    }
	}
	
	/**
	 * Update job progress by setting the worked value of the progress monitor 
	 * @param i Current progress, as a percentage of the total progress.
	 */
	public void setWorked(int i)
	{
		// Any new progress clears a previously recorded cancel.
		canceled = false;
		if (m_monitor != null)
		{
			// The monitor expects increments, so absolute percentages are converted to deltas; for
			// example, 30 then 55 adds 25.
			int percentWorked = i - m_prevProgValue;
			m_monitor.worked(percentWorked);
			m_prevProgValue = i;
		}		
	}
	
    /**
     * Stop the running job.
     */
	public void stop()
	{
		done = true;
	}
	
	public int getId()
	{
		return m_id;
	}
	
	/**
     * Set the title of the progress job.  If the string is too long, truncate overflow portion with ...
	 * @param title new title of the job
	 */
	public void setTitle(String title)
	{
		// Titles longer than 100 characters keep the first 48 and last 48 characters around "...",
		// giving 99 characters.
		if (title.length() > 100)
		{
			title = title.substring(0,48) + "..." + title.substring(title.length()-48,title.length()); //$NON-NLS-1$
		}
		setName(title);
	}
}
