/*
 * Delete command for the simple actions editor, registered under the workbench's standard delete
 * id. Run wraps the pruned selection in a DeleteCommand and sends it through the editor's command
 * stack with the editor's other commands. CutAction reuses this run to remove what it has just put
 * on the clipboard.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.uiactions;

import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.SimpleActionsEditor;
import com.ibm.designer.domino.xsp.internal.model.util.commands.DeleteCommand;

import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class DeleteAction extends SimpleActionAction {

	public DeleteAction(SimpleActionsEditor editor) {
		super(editor);
		setId(ActionFactory.DELETE.getId());
		setText(ResourceHandler.getString("DeleteAction.str.simpleactions.actions.delete")); //$NON-NLS-1$
		setToolTipText(ResourceHandler.getString("DeleteAction.str.simpleactions.actions.delete.tooltip")); //$NON-NLS-1$
		ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages(); 
	    setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
	    setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
	}
	
	public void run() {
		// Pruning keeps only top-level selected elements, so a child whose parent is also selected
		// is not deleted twice. For example, selecting a group and one of its children gives a
		// list holding just the group.
		execute(new DeleteCommand(prune(getEditor().getMultipleSelection())));
	}
}
