/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editor.actions;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

/** Cuts the selection to the clipboard. */
public abstract class CutAction extends XVEEditAction {

	public CutAction(IWorkbenchPart part) {
		super(part);
	}

	public CutAction(IWorkbenchPart part, int style) {
		super(part, style);
	}

	@Override
	protected void init() {
		super.init();
		setId(ActionFactory.CUT.getId());
		setText("Cut"); //$NON-NLS-1$
	}
}
