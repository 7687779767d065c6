/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editor.actions;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

/** Copies the selection to the clipboard. */
public abstract class CopyAction extends XVEEditAction {

	public CopyAction(IWorkbenchPart part) {
		super(part);
	}

	public CopyAction(IWorkbenchPart part, int style) {
		super(part, style);
	}

	@Override
	protected void init() {
		super.init();
		setId(ActionFactory.COPY.getId());
		setText("Copy"); //$NON-NLS-1$
	}
}
