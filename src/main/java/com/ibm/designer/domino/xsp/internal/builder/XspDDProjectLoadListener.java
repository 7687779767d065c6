/*
 * Reacts to Domino Designer project load notifications. When phase-one loading completes, it
 * schedules a background workspace job that registers the project's custom controls. The phase-two
 * and initialization callbacks do nothing.
 */
package com.ibm.designer.domino.xsp.internal.builder;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDDProjectLoadListener;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.XFacesComponentsRegistry;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * 
 * DD API Listener work is handled here
 * 
 *
 */
@SuppressWarnings("restriction")
public class XspDDProjectLoadListener implements IDDProjectLoadListener {

	public void notifyPhase1LoadCompleted(IDominoDesignerProject desProject) {
		// The job name is the localized message with the database name filled in, so progress
		// views show which project is being processed.
		WorkspaceJob job = new WorkspaceJob( StringUtil.format( ResourceHandler.getString("XspDDProjectLoadListener.RegisteringCustomControlsfor0"), new Object[]{ desProject.getDatabaseName() } ) ) {  //$NON-NLS-1$
			public IStatus runInWorkspace(IProgressMonitor monitor) {
				XFacesComponentsRegistry.initCustomControls( desProject );
				return Status.OK_STATUS;
			}
		};
		job.setPriority( 50 );
		// Using the project as the scheduling rule keeps this job from running alongside other
		// jobs whose rules conflict with that project.
		job.setRule( desProject.getProject() );

		// Marks the job as a system job rather than one the user started.
		job.setUser(false);
		job.schedule();
	}

	public void notifyPhase2LoadCompleted(IDominoDesignerProject project) {
	}

	public void notifyProjectInitialized(IDominoDesignerProject project) {
	}
}
