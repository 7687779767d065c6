/*
 * Command that moves one element model a step up by calling its parent's moveUp when executed.
 */
package com.ibm.designer.domino.xsp.internal.model.util.commands;

import com.ibm.designer.domino.xsp.commands.DefaultCommand;
import com.ibm.designer.domino.xsp.internal.model.util.ElementModel;

public class MoveUpCommand extends DefaultCommand {

	private ElementModel _model;
	
	public MoveUpCommand(ElementModel model){
		_model = model;
	}
	
	@Override
	protected void executeCommand() {
		_model.getParent().moveUp(_model);
	}

}
