/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editor.actions;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

/** Deletes the selection. */
public abstract class DeleteAction extends XVEEditAction {

	public DeleteAction(IWorkbenchPart part) {
		super(part);
	}

	public DeleteAction(IWorkbenchPart part, int style) {
		super(part, style);
	}

	@Override
	protected void init() {
		super.init();
		setId(ActionFactory.DELETE.getId());
		setText("Delete"); //$NON-NLS-1$
	}
}
