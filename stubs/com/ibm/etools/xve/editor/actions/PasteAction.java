/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editor.actions;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

/** Pastes the clipboard at the selection. */
public abstract class PasteAction extends XVEEditAction {

	public PasteAction(IWorkbenchPart part) {
		super(part);
	}

	public PasteAction(IWorkbenchPart part, int style) {
		super(part, style);
	}

	@Override
	protected void init() {
		super.init();
		setId(ActionFactory.PASTE.getId());
		setText("Paste"); //$NON-NLS-1$
	}
}
