/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.command;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.sse.core.internal.undo.IStructuredTextUndoManager;

import com.ibm.etools.xve.editor.XVEModel;
import com.ibm.etools.xve.provisional.model.XVEModelForSSE;

/**
 * A command of a visual editor: execute runs preExecute, doExecute and postExecute. Its context
 * is the editor it works in (set by the editor, else the active editor). The changes it makes to
 * the structured model of that editor are recorded as one change of the model's undo manager, which
 * undo and redo replay.
 */
public abstract class XVECommand extends Command {

	private static IAdaptable defaultContext;
	private IAdaptable context;
	private IStructuredTextUndoManager recorded;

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
		IAdaptable c = getCommandContext();
		Object m = c != null ? c.getAdapter(XVEModel.class) : null;
		IStructuredTextUndoManager undo = m instanceof XVEModelForSSE && ((XVEModelForSSE) m).getSSEModel() != null
				? ((XVEModelForSSE) m).getSSEModel().getUndoManager() : null;
		if (undo != null) {
			undo.beginRecording(this, getLabel());
		}
		try {
			preExecute();
			doExecute();
			postExecute();
		} finally {
			if (undo != null) {
				undo.endRecording(this);
				recorded = undo;
			}
		}
	}

	@Override
	public boolean canUndo() {
		return recorded != null;
	}

	@Override
	public void undo() {
		recorded.undo();
	}

	@Override
	public void redo() {
		recorded.redo();
	}

	protected void preExecute() {
	}

	protected abstract void doExecute();

	protected void postExecute() {
	}
}
