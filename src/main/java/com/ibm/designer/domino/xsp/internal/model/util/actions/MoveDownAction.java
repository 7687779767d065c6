/*
 * Wraps "move selected item down" as an editor action. The constructor sets the action id, the
 * command binding and the localized labels. getCommand builds a MoveDownCommand for the current
 * model and hands it to the CommandAction base, which was given the command stack.
 */
package com.ibm.designer.domino.xsp.internal.model.util.actions;

import com.ibm.designer.domino.xsp.actions.CommandAction;
import com.ibm.designer.domino.xsp.commands.DefaultCommand;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.model.util.ElementModel;
import com.ibm.designer.domino.xsp.internal.model.util.commands.MoveDownCommand;

import org.eclipse.gef.commands.CommandStack;

public class MoveDownAction extends CommandAction {
	/**
	 * setModel replaces this model, so one action can follow the selection. It is read only when a
	 * command is built.
	 */
	private ElementModel _model;
	
	public MoveDownAction(ElementModel model, CommandStack stack){
		super(stack);
		setId("com.ibm.workplace.designer.ide.xfaces.editor.moveDownCommand");
		// The same string is used as the action id and the command definition id, so a key binding
		// for that command reaches this action.
		setActionDefinitionId("com.ibm.workplace.designer.ide.xfaces.editor.moveDownCommand");
		setText(ResourceHandler.getString("MoveDownAction.MoveDown"));
		setToolTipText(ResourceHandler.getString("MoveDownAction.Moveselecteditemdownonce"));
		_model = model;
	}
	
	public void setModel(ElementModel model){
		_model = model;
	}
	
	@Override
	protected DefaultCommand getCommand() {
		// Each call creates a new command that captures the model at that moment, so a later
		// setModel does not change commands already built.
		return new MoveDownCommand(_model);
	}

}
