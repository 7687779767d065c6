/*
 * Builds the design page's context menu each time it opens: undo and redo first, then the enabled
 * edit actions, then the entries that the selected control's property handler contributes. Actions
 * are fetched from the editor's registry by id. The control entries depend on the first selected
 * part's DOM node, and their commands run on the viewer's command stack.
 */
package com.ibm.designer.domino.xsp.editor;

import java.util.List;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.actions.ActionFactory;
import org.w3c.dom.Node;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.properties.api.ControlProperties;
import com.ibm.designer.domino.xsp.properties.XFacesControlPropertiesRegistry;

/**
 * Context menu of the design page: undo/redo, the edit actions of the editor's action registry,
 * then the items that the selected control's properties add (rows and columns of a table, tabs of a
 * tabbed panel ...).
 */
public class XFacesContextMenuProvider extends ContextMenuProvider {

	/**
	 * Ids looked up in the action registry; their order here is the order in which they appear
	 * within each group.
	 */
	private static final String[] UNDO_ACTIONS = { ActionFactory.UNDO.getId(), ActionFactory.REDO.getId() };
	private static final String[] EDIT_ACTIONS = { ActionFactory.CUT.getId(), ActionFactory.COPY.getId(),
			ActionFactory.PASTE.getId(), ActionFactory.DELETE.getId(), ActionFactory.SELECT_ALL.getId(), ActionFactory.UP.getId() };

	private final ActionRegistry registry;
	private final IDominoDesignerProject project;

	public XFacesContextMenuProvider(EditPartViewer viewer, ActionRegistry registry, IDominoDesignerProject project) {
		super(viewer);
		this.registry = registry;
		this.project = project;
	}

	/** Detaches the menu from its viewer (null) when the editor is disposed. */
	@Override
	public void setViewer(EditPartViewer viewer) {
		super.setViewer(viewer);
	}

	@Override
	public void buildContextMenu(IMenuManager menu) {
		// The standard groups must exist before actions are appended to them, because JFace
		// rejects appending to a group that is not in the menu.
		GEFActionConstants.addStandardActionGroups(menu);
		addActions(menu, GEFActionConstants.GROUP_UNDO, UNDO_ACTIONS);
		addActions(menu, GEFActionConstants.GROUP_EDIT, EDIT_ACTIONS);
		EditPartViewer viewer = getViewer();
		// A detached provider (viewer set to null) still shows the undo and edit actions, but no
		// control entries.
		if (viewer == null) {
			return;
		}
		List<?> selected = viewer.getSelectedEditParts();
		// Only the first selected part decides which control handler fills the menu, though the
		// whole selection is still handed to that handler.
		if (!selected.isEmpty() && ((EditPart) selected.get(0)).getModel() instanceof Node) {
			Node node = (Node) ((EditPart) selected.get(0)).getModel();
			ControlProperties props = XFacesControlPropertiesRegistry.getInstance().getControlProperties(new XPagesKey(node));
			// Control entries need a command stack, so they are left out when there is no edit
			// domain.
			if (props != null && viewer.getEditDomain() != null) {
				props.fillMenu(node, selected, viewer.getControl().getShell(), menu, viewer.getEditDomain().getCommandStack(), project);
			}
		}
	}

	private void addActions(IMenuManager menu, String group, String[] ids) {
		// Without a registry the menu gets no undo or edit actions at all.
		if (registry == null) {
			return;
		}
		for (String id : ids) {
			IAction action = registry.getAction(id);
			// Actions that are missing or disabled are left out rather than shown greyed.
			if (action != null && action.isEnabled()) {
				menu.appendToGroup(group, action);
			}
		}
	}
}
