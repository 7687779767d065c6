/*
 * Menu action that opens the builder's group dialog for adding a group of simple actions under a
 * given parent element, labelled as a child or a sibling add. The constructor picks the label and
 * records whether the group is client side. Run passes the shell, the parent and that flag to
 * createGroupDialog and opens the result.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.uiactions;

import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.SimpleActionDialogBuilder;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.SimpleActionsEditor;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.uimodel.SimpleActionElement;

import org.eclipse.swt.widgets.Shell;

public class AddSimpleActionGroupAction extends SimpleActionAction { 
    private Shell _shell;
    private SimpleActionDialogBuilder _builder;
	private SimpleActionElement _parent;	
	    
	/**
	 * False unless the constructor gets type 0; it is the last argument of the group dialog call.
	 */
	private boolean isClientSideSimpleAction = false;
	
    public AddSimpleActionGroupAction(SimpleActionsEditor editor, Shell shell, 
                                      SimpleActionDialogBuilder builder,
                                      SimpleActionElement parent, 
                                      boolean isSuperChildAction, 
                                      int type) {
    	super(editor);
    	_shell = shell;
    	_builder = builder;
		_parent = parent;
		if (isSuperChildAction){
	        setText(ResourceHandler.getString("AddSimpleActionGroupAction.str.events.simpleactions.editor.add.group.as.child")); //$NON-NLS-1$
		} else {
	        setText(ResourceHandler.getString("AddSimpleActionGroupAction.str.events.simpleactions.editor.add.group.as.sibling")); //$NON-NLS-1$
		}
        // type 0 marks a client side simple action
        if (type == 0){
        	isClientSideSimpleAction = true;
        }
    }	
	
	public void run() {
        // Same call shape as the single-action add, but it goes to createGroupDialog, with null
        // between the parent and the flag.
        _builder.createGroupDialog(_shell, _parent, null, isClientSideSimpleAction).open(); 
	}
}
