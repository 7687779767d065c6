package com.ibm.commons.script;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * The save action of a script editor embedded in a view: saves the editor the script belongs to
 * (the active editor of the workbench page).
 */
public class SaveEmbeddedJSEditorAction extends Action implements ISaveEditorAction {

	public SaveEmbeddedJSEditorAction() {
		// Taking the standard Save id and command lets the workbench's Save binding reach this
		// action.
		setId(ActionFactory.SAVE.getId());
		setActionDefinitionId(ActionFactory.SAVE.getCommandId());
	}

	@Override
	public void run() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Any link may be null (no window, page or editor); then nothing is saved.
		IWorkbenchPage page = window != null ? window.getActivePage() : null;
		IEditorPart editor = page != null ? page.getActiveEditor() : null;
		if (editor != null && editor.isDirty()) {
			// false: saves without asking the user first.
			page.saveEditor(editor, false);
		}
	}
}
