/*
 * A workbench UI job that removes the debug-view decorations and the editor instruction-pointer
 * annotations of one debug thread, the thread given at construction.
 */
package com.ibm.jscript.debugger.internal.model;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.internal.ui.InstructionPointerManager;
import org.eclipse.debug.internal.ui.views.launch.DecorationManager;
import org.eclipse.ui.progress.UIJob;

// Job that forces removal of the decorations and annotations for the thread
class ClearThreadDecorationsJob extends UIJob
{
	final JSDebugTarget.SSJSEventListener eventListener;

	private final IThread thread;

	/**
	 * The name is the job's name as Eclipse jobs show it; a null thread is accepted and makes the
	 * job do nothing.
	 */
	ClearThreadDecorationsJob(JSDebugTarget.SSJSEventListener eventListener, String name, IThread thread)
	{
		super(name);
		this.eventListener = eventListener;
		this.thread = thread;
	}

	/**
	 * Runs on the UI thread because it clears decorations and instruction pointer annotations
	 * shown in the workbench; a null thread makes it a no-op that still returns OK.
	 */
	public IStatus runInUIThread(IProgressMonitor monitor)
	{
		if (thread != null)
		{
			// Both removals use the same thread object, so only its own markers are touched.
			DecorationManager.removeDecorations(thread);
			InstructionPointerManager.getDefault().removeAnnotations(thread);
		}
		return Status.OK_STATUS;
	}
}
