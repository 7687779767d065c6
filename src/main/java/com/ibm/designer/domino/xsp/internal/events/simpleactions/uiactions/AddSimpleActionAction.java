/*
 * Menu action that opens the builder's dialog for adding one simple action under a given parent
 * element, labelled either as adding a child or as adding a sibling. The constructor chooses that
 * label and records whether the action is client side. Each run hands the shell, the parent and
 * that flag to the builder and opens the dialog it returns.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.uiactions;

import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.SimpleActionDialogBuilder;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.SimpleActionsEditor;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.uimodel.SimpleActionElement;

import org.eclipse.swt.widgets.Shell;

public class AddSimpleActionAction extends SimpleActionAction { 
    private Shell _shell;
    private SimpleActionDialogBuilder _builder;
	private SimpleActionElement _parent;	
	
	/**
	 * Stays false unless the constructor receives type 0, and is passed to the dialog builder on
	 * every run.
	 */
	private boolean isClientSideSimpleAction = false;
    
    public AddSimpleActionAction(SimpleActionsEditor editor, Shell shell, 
                                 SimpleActionDialogBuilder builder,
                                 SimpleActionElement parent, 
                                 boolean isSuperChildAction, 
                                 int type) {
    	super(editor);
    	_shell = shell;
    	_builder = builder;
		_parent = parent;
		if (isSuperChildAction){
	        setText(ResourceHandler.getString("AddSimpleActionAction.str.events.simpleactions.editor.add.as.child")); //$NON-NLS-1$
		} else {
	        setText(ResourceHandler.getString("AddSimpleActionAction.str.events.simpleactions.editor.add.as.sibling")); //$NON-NLS-1$
		}
        // type 0 marks a client side simple action
        if (type == 0){
        	isClientSideSimpleAction = true;
        }
    }	
	
	public void run() {
        // Passes null in the slot between the parent and the client-side flag.
        _builder.createDialog(_shell, _parent, null, isClientSideSimpleAction).open(); 
	}
}
