/*
 * Paste command that inserts the shared clipboard's elements under the editor's current parent
 * through a PasteCommand on the command stack. The constructor registers this instance as the
 * paste action that setClipboard enables or disables, and starts it disabled when the clipboard is
 * empty. After a copy the elements are cloned on each paste, so the clipboard can be pasted again.
 * After a cut the originals are pasted once and the clipboard is cleared.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.uiactions;

import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.SimpleActionsEditor;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.uimodel.SimpleActionElement;
import com.ibm.designer.domino.xsp.internal.model.util.commands.PasteCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class PasteAction extends SimpleActionAction { 
	public PasteAction(SimpleActionsEditor editor) {
		super(editor);
		setId(ActionFactory.PASTE.getId());
		setText(ResourceHandler.getString("PasteAction.str.simpleactions.actions.paste")); //$NON-NLS-1$
		setToolTipText(ResourceHandler.getString("PasteAction.str.simpleactions.actions.paste.tooltip")); //$NON-NLS-1$
		ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages(); 
	    setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
	    setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE_DISABLED));
	    // Stores this instance in the shared static slot, so the PasteAction built last is the one
	    // later copy and cut calls toggle.
	    setPasteAction(this);
	    if (getClipboard() == null || getClipboard().size() == 0){
	    	setEnabled(false);
	    }
	}	
	
	public void run() {
		List actions = prune(getClipboard());
		// Copied elements are cloned so each paste inserts new objects and the clipboard stays
		// reusable. Cut elements were deleted from the model, so the originals themselves are
		// reinserted.
		if (!isCut()){
			actions = clone(actions);
		}
		execute(new PasteCommand(getEditor().getCurrentParent(), actions));
		if (isCut()){
			// Clearing after a cut also disables this action, so the moved objects are pasted only
			// once.
			setClipboard(null, false);
		}
	}

	/**
	 * Returns null for a null list; otherwise returns a new list holding each element's clone in
	 * the same order.
	 */
	private List clone(List actions) {
		List newList = null;
		if (actions != null){
			newList = new ArrayList(actions.size());
			for (Iterator iter = actions.iterator(); iter.hasNext();) {
				SimpleActionElement ele = (SimpleActionElement) iter.next();
				newList.add(ele.clone());
			}
		}
		return newList;
	}
}
