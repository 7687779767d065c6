/*
 * Periodically tells the NSF services to clear their ECLs and terminate their threads, and does so
 * once more when the workbench shuts down. startCleaning queues a background job for five minutes
 * later. Each run calls clean, which does nothing while sessions are open unless forced, and then
 * reschedules itself. If an exception escapes a run, the job stops rescheduling until
 * startCleaning is called again.
 */
package com.ibm.xsp.rcp;

import com.ibm.designer.runtime.domino.adapter.LCDEnvironment;
import com.ibm.domino.xsp.module.nsf.NSFService;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

public class XspHouseKeeper {
    
    /**
     * Created when the class initializes, and the constructor calls PlatformUI.getWorkbench(), so
     * a workbench must already exist at that point.
     */
    public static XspHouseKeeper instance = new XspHouseKeeper();

    /**
     * 1000 * 60 * 5 = 300,000 ms between runs.
     */
    private int delay = 1000 * 60 * 5; // 5 min
    
    private Job job = new Job("XPages cleaning thread") {
        protected IStatus run(IProgressMonitor monitor) {
            try {
                long now = System.currentTimeMillis();
                // The non-short-circuit | evaluates both sides, so clean always runs; the job
                // reschedules if clean worked or sessions are still open.
                if(clean(now, false) | NSFService.getSessionCount() > 0 ){
                    schedule(delay);                
                }
            } catch (Exception e) {
                if (RcpLogger.RCP.isTraceDebugEnabled()) {
                    RcpLogger.RCP.traceDebugp(this, "run", e, "", new Object[] {});
                }
            }
            return Status.OK_STATUS;
        }
    };
    
    private XspHouseKeeper() {
        // BUILD priority lets the job run behind interactive, short and long jobs.
        job.setPriority(Job.BUILD);
        PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {
            public boolean preShutdown(IWorkbench workbench, boolean forced) {
                long now = System.currentTimeMillis();
                // Forcing skips the open-session check; returning true never vetoes the shutdown.
                clean(now, true);
                return true;
            }

            public void postShutdown(IWorkbench workbench) {
            }
        });
    }
    
    public synchronized void startCleaning() {
        // Job.NONE means not waiting, sleeping or running, so repeated calls don't queue a second
        // run.
        if(job.getState() == Job.NONE) {
            job.schedule(delay);
        }
    }
    
    private boolean clean(long now, boolean force){
        if (!force && NSFService.getSessionCount() > 0 ){
            return false;
        }
        LCDEnvironment lcdEnv = LCDEnvironment.getInstance();
        if (lcdEnv != null) {
            List services = LCDEnvironment.getInstance().getServices();
            for (Object service : services) {
                // Only NSFService entries in the environment's service list are cleaned; other
                // services are skipped.
                if (service instanceof NSFService) {
                    ((NSFService) service).clearEcls();
                    ((NSFService) service).termThreads();
                }
            }
            return true;
        }
        return true;
    }

}
