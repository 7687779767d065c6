/*
 * Base class for UI-thread system jobs in the shared job family. On its first run it asks
 * NotesDispatcherService whether to defer. If it defers, the job marks itself deferred, cancels
 * itself and returns CANCEL_STATUS. Otherwise, and on any later run of a deferred job, it calls
 * controlledRunInUIThread to do the work.
 */
package com.ibm.workplace.noteswc;

import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

public class NotesWcDefaultUIJob extends UIJob {

	boolean _deferred;

	public NotesWcDefaultUIJob(String name) {
		super(name);
		setSystem(true);
		_deferred = false;
	}

	public IStatus runInUIThread(IProgressMonitor monitor) {

		IStatus ret = Status.OK_STATUS;

        // A job already deferred once goes straight to the work, without asking the service again.
        if(_deferred) {            
            ret = controlledRunInUIThread(monitor);
        } else {

		    if (NotesDispatcherService.getInstance()
				.deferJobIfServiceUnavailable(this)) {
			
		    	// The flag is set before cancelling so that the next run of this job takes the
		    	// deferred branch.
		    	_deferred = true;
		    	this.cancel();
		    	ret = Status.CANCEL_STATUS;

		    } else {
		
			    ret = controlledRunInUIThread(monitor);
		
		    }
        }
		return ret;
	}

	public boolean belongsTo(Object family) {
		return family.equals(NotesWcJobFamily.getObject());
	}

	public IStatus controlledRunInUIThread(IProgressMonitor monitor) {
		return null;
	}
}
