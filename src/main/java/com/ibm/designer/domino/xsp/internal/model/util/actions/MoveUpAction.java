/*
 * Wraps "move selected item up" as an editor action. The constructor sets the id, the command
 * binding and the localized labels. getCommand builds a MoveUpCommand for the current model and
 * hands it to the CommandAction base, which was given the command stack.
 */
package com.ibm.designer.domino.xsp.internal.model.util.actions;

import com.ibm.designer.domino.xsp.actions.CommandAction;
import com.ibm.designer.domino.xsp.commands.DefaultCommand;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.model.util.ElementModel;
import com.ibm.designer.domino.xsp.internal.model.util.commands.MoveUpCommand;

import org.eclipse.gef.commands.CommandStack;

public class MoveUpAction extends CommandAction {
	/**
	 * setModel replaces this model, so the action can follow the selection. It is read only when a
	 * command is built.
	 */
	private ElementModel _model;
	
	public MoveUpAction(ElementModel model, CommandStack stack){
		super(stack);
		setId("com.ibm.workplace.designer.ide.xfaces.editor.moveUpCommand");
		setActionDefinitionId("com.ibm.workplace.designer.ide.xfaces.editor.moveUpCommand");
		setText(ResourceHandler.getString("MoveUpAction.MoveUp"));
		setToolTipText(ResourceHandler.getString("MoveUpAction.Moveselecteditemuponce"));
		_model = model;
	}
	
	public void setModel(ElementModel model){
		_model = model;
	}
	
	@Override
	protected DefaultCommand getCommand() {
		// A new command per call fixes the model at creation time, so later setModel calls do not
		// affect it.
		return new MoveUpCommand(_model);
	}

}
