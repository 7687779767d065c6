/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editor;

import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The action bars of a visual editor: the workbench's edit commands (undo, redo, cut, copy, paste, delete, select
 * all; their keys) run the actions of the page that is active, those of the design's action registry or the source's.
 */
public class XVEMultiPageEditorActionBarContributor extends MultiPageEditorActionBarContributor {

	private static final ActionFactory[] EDIT = { ActionFactory.UNDO, ActionFactory.REDO, ActionFactory.CUT, ActionFactory.COPY,
			ActionFactory.PASTE, ActionFactory.DELETE, ActionFactory.SELECT_ALL };

	@Override
	public void setActivePage(IEditorPart page) {
		IActionBars bars = getActionBars();
		ActionRegistry design = page != null ? page.getAdapter(ActionRegistry.class) : null;
		for (ActionFactory a : EDIT) {
			IAction action = page instanceof ITextEditor ? ((ITextEditor) page).getAction(a.getId()) : design != null ? design.getAction(a.getId()) : null;
			bars.setGlobalActionHandler(a.getId(), action);
		}
		bars.updateActionBars();
	}
}
