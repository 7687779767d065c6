/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editor.actions;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/** An edit action of a visual editor: runs its command on the editor's command stack. */
public abstract class XVEEditAction extends SelectionAction {

	protected XVEEditAction(IWorkbenchPart part) {
		super(part);
	}

	protected XVEEditAction(IWorkbenchPart part, int style) {
		super(part, style);
	}

	protected GraphicalViewer getViewer() {
		IWorkbenchPart part = getWorkbenchPart();
		return part != null ? (GraphicalViewer) part.getAdapter(GraphicalViewer.class) : null;
	}

	protected abstract Command createCommand();

	protected Command getCommand() {
		return createCommand();
	}

	@Override
	protected boolean calculateEnabled() {
		return getWorkbenchPart() != null;
	}

	@Override
	public void run() {
		Command c = getCommand();
		if (c != null && c.canExecute()) {
			execute(c);
		}
	}
}
