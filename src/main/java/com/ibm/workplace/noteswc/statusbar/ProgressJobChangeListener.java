/*
 * Tracks user jobs in the shared NotesStatusBarManager.runningJobs set and shows the progress
 * indicator in every window while at least one tracked job runs. running adds a job and, when the
 * set goes from empty to non-empty, posts a show to the display thread. done removes a job and,
 * when the set becomes empty, posts a hide. Both methods hold the runningJobs lock across the
 * check and the update, so two jobs starting together post only one show. The
 * s_showProgressIndicator flag is read and written only inside those posted runnables, which run
 * in posting order on the display thread.
 */
package com.ibm.workplace.noteswc.statusbar;

import com.ibm.workplace.noteswc.NotesWcLogger;

import java.util.Iterator;
import java.util.logging.Level;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.UIJob;

class ProgressJobChangeListener implements IJobChangeListener
{  
	/**
	 * Provisioning jobs and jobs titled "." are excluded from the progress indicator.
	 */
	private boolean isMisbehavingJob(Job job){
		boolean badBehavior = false;
		// The code below checks for a job that belongs to provision so that
		// its progress indicator can be turned off.
		String sTitle = job.getName();
		// Trimming means a name such as " . " also counts as the "." title.
		sTitle = sTitle.trim();
		if(job.belongsTo("Provisioning Operation") == true
				|| sTitle.equals("."))
		{
			badBehavior = true;
		}

		return badBehavior;
	}
	
    public void aboutToRun(IJobChangeEvent event) {
	}
    
    public void awake(IJobChangeEvent event) {
    }

    public void running(IJobChangeEvent event) {
        Job job = event.getJob();
        
        // Only user-visible, non-UI jobs are counted toward the indicator.
        if (job.isSystem()) 
        {
            return;
        }
        

        if (job instanceof UIJob) {
            return;
        } else if (isMisbehavingJob (job)) {
            return;            
        }
        
		// Sometimes duplicate events get thrown.
        synchronized(NotesStatusBarManager.runningJobs) {
            if (NotesStatusBarManager.runningJobs.contains(job)) {
              if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                  NotesWcLogger.get().finest("noteswc.statusbar.NotesStatusBarManager$jobChangeListener#running: RunnningJobs already contains Job " + job.getName()); //$NON-NLS-1$
              }
              return;
            }
            // Show the progress indicator, if not showing
            else if (NotesStatusBarManager.runningJobs.isEmpty() && !NotesStatusBarManager.getDisplay().isDisposed()){
                NotesStatusBarManager.getDisplay().asyncExec(new Runnable() {
					public void run() {					
                        Iterator<NotesStatusBarManager.WindowStatusBar> it = NotesStatusBarManager.s_windowMap.values().iterator();
                        while (it.hasNext()) {
        					NotesStatusBarManager.WindowStatusBar bar = it.next();
        					ProgressIndicatorItem p = bar.getProgressIndicatorItem();
        					if (p != null) {
                                p.show(true);
        					}
                        }
                        // Records that the indicator is showing, so done() hides it only once.
                        NotesStatusBarManager.s_showProgressIndicator = true;
					}
                });
            }
            // The job is added while the lock is still held, so a concurrent running call sees a
            // non-empty set and does not post a second show.
            NotesStatusBarManager.runningJobs.add(job);
        }
    }

    public void scheduled(IJobChangeEvent event) {
    }

    public void sleeping(IJobChangeEvent event) {
    }

    /**
     * System jobs are not filtered here, but removing a job that was never added does nothing.
     */
    public void done(IJobChangeEvent event) {
        Job job = event.getJob();
        
        if (job instanceof UIJob) {
            return;
        }
        
        synchronized(NotesStatusBarManager.runningJobs) {
            // Removing a job that is not in the set leaves the set unchanged, but the empty check
            // below still runs.
            NotesStatusBarManager.runningJobs.remove(job);
            // If no jobs are left, hide the progress indicator
            if (NotesStatusBarManager.runningJobs.isEmpty() && !NotesStatusBarManager.getDisplay().isDisposed()){
                NotesStatusBarManager.getDisplay().asyncExec(new Runnable() {
					public void run() {					
                        // This flag makes extra hides harmless. For example, a system job
                        // finishing while no job is tracked still posts a hide, and with the flag
                        // already false the runnable does nothing.
                        if (NotesStatusBarManager.s_showProgressIndicator) {
                            Iterator<NotesStatusBarManager.WindowStatusBar> it = NotesStatusBarManager.s_windowMap.values().iterator();
                            while (it.hasNext()){
                                NotesStatusBarManager.WindowStatusBar bar = it.next();
                                ProgressIndicatorItem p = bar.getProgressIndicatorItem();
                                if (p != null) {
                                    p.show(false);
                                }
                            }
                            NotesStatusBarManager.s_showProgressIndicator = false;
                        }
					}
                });
            }
        }
    }
};
