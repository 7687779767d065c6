/*
 * Background job that opens a Notes application URL through NoteswcPluginUtil.launchNotesApp, in a
 * new window only when launchMode is 2.
 */
package com.ibm.workplace.noteswc.shortcutsethandler.internal;

import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class OpenPIMAppJob extends Job {
	private String appUrl = null;
	private int launchMode = -1;
	
	public OpenPIMAppJob(String name, String url, int launchMode) {
		super(name);
		this.appUrl = url;
		this.launchMode = launchMode;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IStatus retStatus = Status.OK_STATUS;
		
		boolean newWindow = false;
		
		//Find out if new window launch needed
		if(launchMode == 2) newWindow = true;
		else newWindow = false;
		
		boolean bLaunched = NoteswcPluginUtil.launchNotesApp(appUrl, newWindow);
		
		// A failed launch is reported as a cancellation, not an error status.
		if(!bLaunched) retStatus = Status.CANCEL_STATUS;
		
		return retStatus;
	}
}
