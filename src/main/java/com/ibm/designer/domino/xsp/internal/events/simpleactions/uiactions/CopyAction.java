/*
 * Copy command for the simple actions editor, registered under the workbench's standard copy id
 * with the shared copy icons. Run puts the pruned current selection on the shared clipboard marked
 * as not cut, which also enables the paste action.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.uiactions;

import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.SimpleActionsEditor;

import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class CopyAction extends SimpleActionAction { 
    public CopyAction(SimpleActionsEditor editor) {
    	super(editor);
    	setId(ActionFactory.COPY.getId());
		setText(ResourceHandler.getString("CopyAction.str.simpleactions.actions.copy")); //$NON-NLS-1$
		setToolTipText(ResourceHandler.getString("CopyAction.str.simpleactions.actions.copy.tooltip")); //$NON-NLS-1$
		ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages(); 
	    setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
	    setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));		
    }	
    
	public void run() {
		// prune drops elements whose parent is also selected, so a subtree is taken once through
		// its top element. False makes paste clone the elements instead of moving them.
		setClipboard(prune(getEditor().getMultipleSelection()), false);
	}

}
