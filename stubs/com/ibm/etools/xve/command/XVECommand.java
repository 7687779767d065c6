/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.command;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * A command of a visual editor: execute runs preExecute, doExecute and postExecute. Its context
 * is the editor it works in (set by the editor, else the active editor).
 */
public abstract class XVECommand extends Command {

	private static IAdaptable defaultContext;
	private IAdaptable context;

	public XVECommand() {
	}

	public XVECommand(String label) {
		super(label);
	}

	/** Sets the context of the commands that are created without one (the active visual editor). */
	public static void setDefaultCommandContext(IAdaptable context) {
		defaultContext = context;
	}

	public void setCommandContext(IAdaptable context) {
		this.context = context;
	}

	public IAdaptable getCommandContext() {
		if (context != null) {
			return context;
		}
		if (defaultContext != null) {
			return defaultContext;
		}
		IWorkbenchWindow w = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getActiveWorkbenchWindow() : null;
		IWorkbenchPage p = w != null ? w.getActivePage() : null;
		return p != null ? p.getActiveEditor() : null;
	}

	@Override
	public void execute() {
		preExecute();
		doExecute();
		postExecute();
	}

	@Override
	public boolean canUndo() {
		return false;
	}

	protected void preExecute() {
	}

	protected abstract void doExecute();

	protected void postExecute() {
	}
}
