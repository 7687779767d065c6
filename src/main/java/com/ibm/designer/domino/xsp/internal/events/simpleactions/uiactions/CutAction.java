/*
 * Cut command, registered under the workbench's standard cut id. Run stores the editor's selection
 * on the shared clipboard flagged as cut, then removes it through the given delete action, so a
 * later paste reinserts those same element objects instead of copies.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.uiactions;

import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.SimpleActionsEditor;

import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class CutAction extends SimpleActionAction { 
	/**
	 * Delete action supplied by the caller; run relies on it to remove the selection once it is on
	 * the clipboard.
	 */
	private DeleteAction _delAction;
	
    public CutAction(SimpleActionsEditor editor, DeleteAction deleteAction) {
    	super(editor);
    	setId(ActionFactory.CUT.getId());
    	setText(ResourceHandler.getString("CutAction.str.simpleactions.actions.cut")); //$NON-NLS-1$
		setToolTipText(ResourceHandler.getString("CutAction.str.simpleactions.actions.cut.tooltip")); //$NON-NLS-1$
		ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages(); 
	    setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT));
	    setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT_DISABLED));
	    _delAction = deleteAction;
    }
    
	public void run() {
		// Unlike copy, the selection is stored unpruned, and PasteAction prunes it later. It is
		// stored before the delete runs because the delete reads and removes that same selection.
		setClipboard(getEditor().getMultipleSelection(), true);
		_delAction.run();
	}

}
